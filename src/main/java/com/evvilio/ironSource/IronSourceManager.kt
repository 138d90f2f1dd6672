/*
 * Declares an empty class with no members, state or behavior.
 */
package com.evvilio.ironSource

class IronSourceManager
