/*
 * Keeps one process-wide session store, loads it from app-private storage and saves it back there,
 * and uploads sessions. start loads the saved SessionHolder or makes a new one, then creates the
 * active SessionData from it and writes the store back. The public tracking methods call start
 * lazily, change the active session and save again. sendSessions walks the stored sessions, skips
 * the active one, and starts upload tasks whose success callbacks clear sent events, blank IGA
 * data or drop the whole session, each followed by a save.
 */
package com.tellalin.sdk.session;

import android.content.Context;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.exceptions.TellalinException;
import com.tellalin.sdk.models.InAppPurchaseDetail;
import com.tellalin.sdk.net.EventsUploadTask;
import com.tellalin.sdk.net.GetCategoryTask;
import com.tellalin.sdk.net.CategoryUpdateTask;
import com.tellalin.sdk.net.PurchaseTask;
import com.tellalin.sdk.net.IgaUploadTask;
import com.tellalin.sdk.net.InitTask;
import com.tellalin.sdk.net.SessionUploadTask;
import com.tellalin.sdk.utils.TellalinStorage;
import com.tellalin.sdk.utils.ScreenDimensions;
import com.tellalin.sdk.utils.FileUtils2;
import com.tellalin.sdk.utils.StringUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static state for the active session and all stored sessions. Every change is written to the
 * private file "savedTellalinSession".
 */
public class SessionManager
{
    /**
     * Set only at the end of start, after the session exists and has been saved; isInitialized
     * reads it, so callers see true only once the active session is ready.
     */
    private static final AtomicBoolean sessionManagerInitialized = new AtomicBoolean(false);

    /**
     * The whole persisted store as read from the file; null until start runs, or again after a
     * failed load resets it.
     */
    private static SessionHolder sessionDetails = null;
    /**
     * Receives new revenue, events, points and IGA data; sendSession compares against it by
     * reference to avoid uploading it.
     */
    private static SessionData session = null;

    public static synchronized void start(final Context c)
    {
        Logger.d("starting session manager...");

        // The get() check skips setup once started. The lock lets only one caller load and
        // create the session, and the flag is set only after the session exists.
        if(!sessionManagerInitialized.get())
        {
            // loadSession sets sessionDetails to null on any read failure, so the null check below
            // falls back to an empty holder instead of using half-read data.
            loadSession(c);

            if(sessionDetails == null)
            {
                Logger.d("creating new session details...");
                sessionDetails = new SessionHolder();
            }

            Logger.d("creating new session data...");
            // A fresh active session is made on every first start in a process, even when a saved
            // holder was loaded.
            session = sessionDetails.createSession();

            saveSession(c);
            sessionManagerInitialized.set(true);
        }
    }

    /**
     * Adds amount to the running total kept in the active session, so a total of 4.99 plus 0.99
     * gives about 5.98, then stamps the last activity time before saving.
     */
    public static void addRevenue(final Context c, final float amount)
    {
        if(!isInitialized()) start(c);

        Logger.d("updating total revenue by : "+amount+"...");
        session.setRevenue(session.getRevenue() + amount);
        session.setLastTime(ScreenDimensions.getTimestamp());

        saveSession(c);
    }

    private static void recordPoints(final Context c, final int points) {

        if(!isInitialized()) start(c);

        session.addPoints(points);
        session.incrementPageCount();

        saveSession(c);
    }

    public static void trackPurchase(final Context c, final InAppPurchaseDetail inAppPurchaseDetail)
    {
        try
        {
            if(AdManager.getInstance().getDataAccessConsent().isGDPRRestricted())
            {
                Logger.d("User data access restricted. Will not send IAP details!");
            }
            else if(inAppPurchaseDetail != null)
            {
                // Revenue is saved locally before the upload task starts, so it is kept even if
                // the upload fails.
                addRevenue(c, inAppPurchaseDetail.getPrice());
                new PurchaseTask(c,inAppPurchaseDetail).executeInParallel();
            }
            else
            {
                Logger.d("invalid IAP details provided!");
            }
        }
        catch (Exception e)
        {
            // Any exception, including one from the consent lookup, is logged and not rethrown, so
            // purchase tracking cannot crash the caller.
            Logger.printStackTrace("Track IAP Failed", e);
        }
    }

    public static void updateIga(Context c, final String iga)
    {
        if(!isInitialized()) start(c);

        Logger.d("updating iga data...");
        session.setIgaData(iga);
        session.setLastTime(ScreenDimensions.getTimestamp());

        saveSession(c);
    }

    // track networks events
    public static void trackEvent(final Context c, final String networkId, final NetworkTrackerEvents event)
    {
        if(!isInitialized()) start(c);

        // networkId must be a decimal integer string; Integer.parseInt throws
        // NumberFormatException otherwise, before anything is recorded or saved.
        session.trackEvent(Integer.parseInt(networkId), event);

        saveSession(c);
    }

    /**
     * Called from an upload success callback with the list that was sent. List.equals compares
     * element by element, and EventRecord keeps Object.equals, so a session matches when its list
     * holds the same record objects in the same order. An empty list matches every session whose
     * events are empty. Each match is cleared and saved in turn.
     */
    public static void clearEvents(final Context c, final List<EventRecord> events)
    {
        synchronized (SessionManager.class)
        {
            if(sessionDetails != null && events != null)
            {
                for (SessionData sess : sessionDetails.getSessions())
                {
                    if(events.equals(sess.getEvents()))
                    {
                        sess.clearEvents();

                        saveSession(c);
                    }
                }
            }
        }
    }

    public static boolean isInitialized()
    {
        return sessionManagerInitialized.get();
    }

    public static UUID getSessionId()
    {
        return (session == null) ? null : session.getSessionId();
    }

    public static void sendSessions(final Context c)
    {
        Logger.d("sending session data...");

        // Nothing is sent when no holder was loaded or created yet, or when it has no sessions.
        if(sessionDetails != null && sessionDetails.getSessions() != null && sessionDetails.getSessions().size() != 0)
        {
            Logger.d("total sessions to send: "+sessionDetails.getSessions().size());
            for (SessionData session : sessionDetails.getSessions())
            {
                try
                {
                    sendSession(c, session);
                }
                catch (TellalinException p)
                {
                    Logger.printStackTrace(p);
                }
            }
        }
        else
        {
            Logger.d("session data not found");
        }
    }

    // send session to server
    private static void sendSession(final Context c, final SessionData session) throws TellalinException
    {
        // Reference comparison: the active session is still collecting data, so it stays in the
        // store and is not uploaded.
        if(session == SessionManager.session)
        {
            Logger.e("Active Session");
        }
        else
        {
            final List<EventRecord> events = session.getEvents();
            // The three uploads are started independently; event clearing, IGA blanking and
            // session removal each happen only in their own success callback.
            new EventsUploadTask(c, events, new EventsUploadTask.EventsUploadCallback()
            {
                @Override
                public void onFailure(String err)
                {
                    Logger.i(err);
                }

                public void onComplete(Void res)
                {
                    clearEvents(c, events);
                }

                @Override
                public void onSuccess(Object result)
                {
                    onComplete((Void) result);
                }
            }).execute();

            // send iga data if existing
            if(StringUtils2.isNotEmpty(session.getIgaData()))
            {
                // -1 means no end time was recorded, so the last activity time is used instead; a
                // start of 1000 and a last time of 61000 send a length of 60000.
                long endTime = (session.getEndTime() != -1) ? session.getEndTime() : session.getLastTime();

                new IgaUploadTask(c, session.getIgaData(), (endTime - session.getStartTime()), new IgaUploadTask.IgaUploadCallback()
                {
                    @Override
                    public void onFailure(String err)
                    {
                        Logger.i(err);
                    }

                    public void onComplete(Void res)
                    {
                        try
                        {
                            // Blanking the IGA string and saving keeps a later sendSessions from
                            // uploading it again if the session itself was not removed.
                            session.setIgaData("");
                            saveSession(c);
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    @Override
                    public void onSuccess(Object result)
                    {
                        onComplete((Void) result);
                    }
                }).execute();
            }

            // upload session data
            new SessionUploadTask(c, sessionToJson(session), new SessionUploadTask.SessionUploadCallback()
            {
                @Override
                public void onFailure(String err)
                {
                    Logger.i(err);
                }

                // The session is dropped from the store only after the summary upload succeeds; a
                // failure keeps it for the next sendSessions.
                public void onComplete(Void res)
                {
                    removeSession(c, session);
                }

                @Override
                public void onSuccess(Object result)
                {
                    onComplete((Void) result);
                }
            }).execute();
        }
    }

    // convert session object to json
    private static JSONObject sessionToJson(final SessionData session)
    {
        // A JSONException stops filling at the failing key; the keys put so far are still
        // returned.
        JSONObject jsonSession = new JSONObject();
        try
        {
            //find last update time;
            long updateTime = (session.getEndTime() != -1) ? session.getEndTime() : session.getLastTime();

            jsonSession.put("s_id", session.getSessionId().toString());
            jsonSession.put("s_ct", session.getStartTime()); //creation time
            jsonSession.put("s_lt", session.getLastTime());
            jsonSession.put("s_et", session.getEndTime());
            jsonSession.put("s_d", updateTime - session.getStartTime()); //duration
            jsonSession.put("s_tvc", session.getViewCount());
            jsonSession.put("s_pe", session.getRevenue());
            jsonSession.put("s_pc", session.getPageCount());
            jsonSession.put("s_pp", session.getPageProgress());
        }
        catch (JSONException je)
        {
            Logger.printStackTrace(je);
        }

        return jsonSession;
    }

    /**
     * Runs InitTask in parallel only while storage says init is not completed, so calls made after
     * completion do nothing.
     */
    public static void sendInitRequest(final Context c)
    {
        TellalinStorage store = TellalinStorage.getStore(c);

        if(!store.isInitCompleted())
        {
            new InitTask(c).executeInParallel();
        }
    }

    /**
     * Removal uses SessionData's inherited equals, so only this exact object is removed; the lock
     * keeps it from overlapping clearEvents and start.
     */
    private static void removeSession(final Context c, final SessionData session)
    {
        Logger.d("removing session with id: "+session.getSessionId());
        synchronized (SessionManager.class)
        {
            sessionDetails.getSessions().remove(session);

            saveSession(c);
        }
    }

    // fetches app categories once the refresh interval has passed
    public static void fetchCategories(final Context c)
    {
        final Context cxt = c;

        try
        {
            final TellalinStorage s = TellalinStorage.getStore(c);
            long current_time = System.currentTimeMillis();
            // Elapsed seconds since the last stored fetch; a current time of 1,000,000 ms and a
            // last fetch of 400,000 ms give 600, which passes an interval of 300.
            long last_cat = (current_time - s.getLastCategoryFetchTime()) / 1000;

            // An interval of zero or less turns fetching off entirely.
            if (s.getCategoryFetchInterval() > 0 && last_cat > s.getCategoryFetchInterval())
            {
                new GetCategoryTask(c, new GetCategoryTask.CategoryListener()
                {
                    @Override
                    public void onFailure(Object error)
                    {
                        onError((String) error);
                    }

                    public void onCategories(final String data)
                    {
                        new CategoryUpdateTask(cxt, data, new CategoryUpdateTask.CategoryUpdateCallback()
                        {
                            @Override
                            public void onFailure(String err)
                            {
                                Logger.e(err);
                            }

                            public void onComplete(Void res)
                            {
                                // The fetch time is stored only after the update succeeds, so any
                                // failure leaves it unchanged and the next call tries again.
                                TellalinStorage.getStore(cxt).setLastCategoryFetchTime(System.currentTimeMillis());
                            }

                            @Override
                            public void onSuccess(Object result)
                            {
                                onComplete((Void) result);
                            }
                        }).execute();
                    }

                    @Override
                    public void onSuccess(Object result)
                    {
                        onCategories((String) result);
                    }

                    public void onError(String err)
                    {
                        Logger.e(err);
                    }
                }).execute();
            }
            else
            {
                Logger.e("category last get at :" + last_cat);
            }
        }
        catch (Throwable t)
        {
            // Throwable is caught so storage or task-start failures never escape to the caller.
            Logger.printStackTrace("Could not start category fetch",t);
        }
    }

    // load session details
    private static void loadSession(final Context c)
    {
        Logger.d("reading session-details...");
        ObjectInputStream in = null;
        // Cleared first so every failure path below leaves null, which start then replaces with a
        // new holder.
        sessionDetails = null;

        try
        {
            in = new ObjectInputStream(c.openFileInput("savedTellalinSession"));
            sessionDetails = (SessionHolder) in.readObject();
        }
        catch (FileNotFoundException fe)
        {
            Logger.d("no existing session found!");
        }
        catch (ClassNotFoundException ce)
        {
            // An unreadable file is deleted so the next load starts from scratch rather than
            // failing the same way again.
            Logger.d("serialization class mismatch ... deleting old file !!");
            if(in != null) {try{in.close();}catch(Exception e){}}
            FileUtils2.deleteFile(c.getFileStreamPath("savedTellalinSession"));
        }
        catch (OptionalDataException oe)
        {
            Logger.d("Optional data issue ... deleting old file !!");
            if(in != null) {try{in.close();}catch(Exception e){}}
            FileUtils2.deleteFile(c.getFileStreamPath("savedTellalinSession"));
        }
        catch (StreamCorruptedException sce)
        {
            Logger.d("Stream data issue ... deleting old file !!");
            if(in != null) {try{in.close();}catch(Exception e){}}
            FileUtils2.deleteFile(c.getFileStreamPath("savedTellalinSession"));
        }
        catch (Throwable t)
        {
            Logger.d("Exception ... will try again !!");
            if(in != null) {try{in.close();}catch(Exception e){}}
            if(c != null) FileUtils2.deleteFile(c.getFileStreamPath("savedTellalinSession"));
        }
        finally
        {
            if(in != null) {try{in.close();}catch(Exception e){}}
        }
    }

    // save session details
    private static void saveSession(final Context c)
    {
        Logger.d("saving session-details...");
        ObjectOutputStream out = null;

        try
        {
            // openFileOutput with MODE_PRIVATE truncates the file, so each save rewrites the whole
            // holder rather than appending to it.
            FileOutputStream fos = c.openFileOutput("savedTellalinSession", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(sessionDetails);
            out.flush();
            // Forces the bytes to storage before returning, so a crash right after a tracking call
            // still finds the change on the next load.
            fos.getFD().sync(); // SYNCHRONOUS WRITE TO SYSTEM
        }
        catch (Exception e)
        {
            // Save errors are only logged; the change stays in memory and callers go on as if it
            // were saved.
            Logger.printStackTrace("Error saving session-details! ", e);
        }
        finally
        {
            if(out != null) {try{out.close();}catch(Exception e){Logger.printStackTrace(e);}}
        }
    }
}
