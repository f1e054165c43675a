/*
 * Sends a purchase event with the product, goods, channel and price to MobclickAgent. Nothing is
 * sent while NxzApp.instance is null.
 */
package unnamed

import com.evvarel.photo.repair.NxzApp
import com.umeng.analytics.MobclickAgent

/**
 * Reports a paid order to the analytics SDK.
 */
object PurchaseReporter {
    fun reportPurchase(productId: String, goodsId: String, channel: String, price: Int) {
        val app = NxzApp.instance ?: return
        MobclickAgent.onEventObject(
            app, "purchase",
            mapOf("product_id" to productId, "goods_id" to goodsId, "channel" to channel, "price" to price)
        )
    }
}
