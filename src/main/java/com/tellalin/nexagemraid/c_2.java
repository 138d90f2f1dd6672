package com.tellalin.nexagemraid;

/**
 * Listener of a TellalinAdWebView: a() the page has loaded, a(url) the page opens a link,
 * b() the page asks the host to resume, c() to pause, d() to close.
 */
public interface c_2 {
    void a();

    void a(String url);

    void b();

    void c();

    void d();
}
