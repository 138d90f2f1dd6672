package com.evvilio.network

import com.evvilio.banner.BannerEventGson
import com.evvilio.tapmindsads.TapMindLog
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Sends bid requests to "bid-request" under [ApiClient]'s base URL.
 */
class AdRestManagerImpl {

    internal interface BidApi {
        @POST("bid-request")
        suspend fun bidRequest(@Body body: RequestBody): Response<AdData>
    }

    /**
     * Marks the bid request as started, posts [request] serialised with [BannerEventGson] and
     * returns [Success] with the [AdData] of a 2xx reply, else [Failure] (HTTP code, or -1 when no
     * reply came).
     */
    suspend fun bidRequest(request: AdRequest): Result {
        LoadToBidSession.markBidRequestInitiated()
        return try {
            val json = BannerEventGson.instance.toJson(request)
            val body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json)
            val response = ApiClient.getRetrofit().create(BidApi::class.java).bidRequest(body)
            val data = response.body()
            if (response.isSuccessful && data != null) {
                Success(data)
            } else {
                Failure(AdError(response.code(), "bid-request failed: HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            TapMindLog.e("API", "bid-request failed", e)
            Failure(AdError(-1, e.message ?: e.javaClass.simpleName))
        }
    }
}
