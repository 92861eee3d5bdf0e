/*
 * Reads a JSONObject for the AuctionKeyList keys, also passing adUnit when it is non-null, then
 * replaces its "md" entry with the result of d.b on that entry.
 */
package app.auction

import com.ironsource.environment.globaldata.a.a_2
import com.ironsource.environment.globaldata.c
import com.ironsource.environment.globaldata.d
import org.json.JSONObject

class AuctionGlobalData(private val adUnit: a_2?) {

    private val mAuctionKeyList = ArrayList(AuctionKeyList().keys())
    private val mGlobalDataReader = c()

    fun getAuctionData(): JSONObject {
        return (adUnit?.let { mGlobalDataReader.a(mAuctionKeyList, adUnit) }
            ?: mGlobalDataReader.a(mAuctionKeyList)).decodeMetadata()
    }

    private fun JSONObject.decodeMetadata(): JSONObject {
        val decodedMetadata = d.b(this.optJSONObject("md"))
        // On a null result the original "md" value stays, and the object is changed in place
        // before being returned.
        if (decodedMetadata != null) {
            this.put("md", decodedMetadata)
        }
        return this
    }
}
