/*
 * Result subclass that holds an AdError in its error property.
 */
package com.evvilio.network

class Failure(val error: AdError) : Result()
