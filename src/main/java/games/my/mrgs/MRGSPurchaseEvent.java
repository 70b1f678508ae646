/*
 * Turns the raw JSON strings that a store's billing client returns for a completed purchase into a
 * PurchaseData.TransactionBuilder. The static factories pick one of four nested subclasses, each
 * of which keeps its raw strings and passes a billing id from MRGService up to the base
 * constructor. buildEvent first checks that every required string is non-empty, then parses them
 * with MRGSJson and copies product, price, transaction and user fields into the builder's params,
 * localizedInfo and extras maps. The current user id is read when buildEvent runs, not at
 * construction, so it reflects whichever user is current at build time.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.PurchaseData;
import games.my.mrgs.utils.FileUtils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.optional.Optional;

public abstract class MRGSPurchaseEvent {
    
    /**
     * Falls back to the empty string when no current user is set, so the userId param that each
     * buildEvent writes is a String even with nobody logged in.
     */
    public static String getCurrentUserId() {
        return (String) MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
    }

    /**
     * Creating Google play single purchase event.
     *
     * @param skuDetails SkuDetails json object
     * @param purchaseData purchase data
     * @param dataSignature purchase data signature
     * @return Google play single purchase event
     */
    @NonNull
    public static MRGSPurchaseEvent google(@NonNull String skuDetails,
                                          @NonNull String purchaseData,
                                          @NonNull String dataSignature) {
        // Only stores the strings; the null or empty checks happen later in buildEvent, so bad
        // input surfaces there as IllegalArgumentException rather than here.
        return new GooglePurchaseEvent(skuDetails, purchaseData, dataSignature);
    }

    /**
     * Creating Amazon purchase event.
     *
     * @param productJson product json object
     * @param receiptJson receipt json object
     * @param userDataJson user data json
     * @return Amazon purchase event
     */
    @NonNull
    public static MRGSPurchaseEvent amazon(@NonNull String productJson,
                                           @NonNull String receiptJson,
                                           @NonNull String userDataJson) {
        return new AmazonPurchaseEvent(productJson, receiptJson, userDataJson);
    }

    /**
     * Creating Huawei purchase event.
     *
     * @param inAppPurchaseData purchase data json
     * @param inAppSignature signature
     * @return Huawei purchase event
     */
    @NonNull
    public static MRGSPurchaseEvent huawei(@NonNull String inAppPurchaseData,
                                           @NonNull String inAppSignature) {
        // Passes a null carrierId, and buildEvent then leaves the carrierId param out.
        return new HuaweiPurchaseEvent(inAppPurchaseData, inAppSignature, null);
    }

    /**
     * Creating Huawei purchase event.
     *
     * @param inAppPurchaseData purchase data json
     * @param inAppSignature signature
     * @param carrierId carrierId
     * @return Huawei purchase event
     */
    @NonNull
    public static MRGSPurchaseEvent huawei(@NonNull String inAppPurchaseData,
                                           @NonNull String inAppSignature,
                                           @Nullable String carrierId) {
        return new HuaweiPurchaseEvent(inAppPurchaseData, inAppSignature, carrierId);
    }

    /**
     * Creating Samsung purchase event.
     *
     * @param productJson product json
     * @param purchaseJson purchase json
     * @return Samsung purchase event
     */
    @NonNull
    public static MRGSPurchaseEvent samsung(@NonNull String productJson,
                                            @NonNull String purchaseJson) {
        return new SamsungPurchaseEvent(productJson, purchaseJson);
    }

    /**
     * Store id taken from MRGService, copied into the builder's billing param by each subclass.
     */
    public final String billing;
    /**
     * Set to true by the only constructor and handed to every TransactionBuilder created in
     * buildEvent.
     */
    public final boolean valid;

    public MRGSPurchaseEvent(String billing) {
        this.billing = billing;
        valid = true;
    }

    /**
     * Each implementation validates its required strings before any parsing, throws
     * IllegalArgumentException naming the first null or empty one, and returns a new builder on
     * every call.
     */
    @NonNull
    public abstract PurchaseData.TransactionBuilder buildEvent() throws IllegalArgumentException;

    public static final class AmazonPurchaseEvent extends MRGSPurchaseEvent {

        public final String productJson;
        public final String receiptJson;
        public final String userDataJson;

        public AmazonPurchaseEvent(String productJson,
                                   String receiptJson,
                                   String userDataJson) {
            super(MRGService.BILLING_AMAZON);
            this.productJson = productJson;
            this.receiptJson = receiptJson;
            this.userDataJson = userDataJson;
        }

        @NonNull
        @Override
        public final PurchaseData.TransactionBuilder buildEvent() throws IllegalArgumentException {
            // All three strings are required; the checks run in field order, so the message names
            // the first missing one.
            if (FileUtils.isEmpty(productJson)) {
                throw new IllegalArgumentException("productJson - cannot be null or empty");
            }
            if (FileUtils.isEmpty(receiptJson)) {
                throw new IllegalArgumentException("receiptJson - cannot be null or empty");
            }
            if (FileUtils.isEmpty(userDataJson)) {
                throw new IllegalArgumentException("userDataJson - cannot be null or empty");
            }
            final PurchaseData.TransactionBuilder purchaseEvent = new PurchaseData.TransactionBuilder(valid);

            purchaseEvent.params.put("billing", billing);

            // Each lookup supplies an empty-string default, so keys absent from the product JSON
            // become empty entries rather than nulls.
            MRGSMap productInfo = MRGSJson.mapWithString(productJson);
            purchaseEvent.setProductId((String) productInfo.get("sku", ""));

            String productType = (String) productInfo.get("productType", "");
            purchaseEvent.params.put("productType", productType);

            String title = (String) productInfo.get("title", "");
            purchaseEvent.localizedInfo.put("localizedTitle", title);

            String description = (String) productInfo.get("description", "");
            purchaseEvent.localizedInfo.put("localizedDescription", description);

            // No numeric price is set for this store; only the product's price string goes into
            // localizedInfo.
            String price = (String) productInfo.get("price", "");
            purchaseEvent.localizedInfo.put("price", price);

            MRGSMap receipt = MRGSJson.mapWithString(receiptJson);
            // The receipt's receiptId becomes the transactionId param.
            String receiptId = (String) receipt.get("receiptId", "");
            purchaseEvent.params.put("transactionId", receiptId);

            MRGSMap userData = MRGSJson.mapWithString(userDataJson);
            // userId is the MRGS user, while transactionUser below is the userId field from
            // userDataJson; both are kept side by side.
            String currentUserId = getCurrentUserId();
            purchaseEvent.params.put("userId", currentUserId);
            String transactionUser = (String) userData.get("userId", "");
            purchaseEvent.params.put("transactionUser", transactionUser);

            return purchaseEvent;
        }
    }

    public static final class HuaweiPurchaseEvent extends MRGSPurchaseEvent {

        public final String inAppPurchaseData;
        public final String inAppSignature;
        /**
         * May be null; it is only sent when non-empty.
         */
        public final String carrierId;

        public HuaweiPurchaseEvent(String inAppPurchaseData,
                                   String inAppSignature,
                                   String carrierId) {
            super(MRGService.BILLING_HUAWEI);
            this.inAppPurchaseData = inAppPurchaseData;
            this.inAppSignature = inAppSignature;
            this.carrierId = carrierId;
        }

        @NonNull
        @Override
        public final PurchaseData.TransactionBuilder buildEvent() throws IllegalArgumentException {
            // Only the purchase data and its signature are required; carrierId is optional.
            if (FileUtils.isEmpty(inAppPurchaseData)) {
                throw new IllegalArgumentException("inAppPurchaseDataJson - cannot be null or empty");
            }
            if (FileUtils.isEmpty(inAppSignature)) {
                throw new IllegalArgumentException("inAppSignature - cannot be null or empty");
            }

            MRGSMap data = MRGSJson.mapWithString(inAppPurchaseData);
            String productId = (String) data.get("productId", "");
            String productName = (String) data.get("productName", "");
            // A missing kind defaults to -1 and maps to unknown; for example kind 2 maps to subs,
            // and any value outside 0 to 2 also gives unknown.
            int kind = (Integer) data.get("kind", -1);
            String productType;
            switch (kind) {
                case 0:
                    productType = "cons";
                    break;
                case 1:
                    productType = "noncons";
                    break;
                case 2:
                    productType = "subs";
                    break;
                default:
                    productType = "unknown";
                    break;
            }
            // The purchase token serves as both the transactionId param and the transaction_id of
            // the HUAWEI_ITEM extra.
            String purchaseToken = (String) data.get("purchaseToken", "");
            // price comes in hundredths of the currency unit
            Optional<Double> priceOpt = data.get("price") != null
                    ? Optional.of(Double.parseDouble(data.get("price").toString()) * 0.01)
                    : Optional.EMPTY;
            String priceCurrency = (String) data.get("currency", "");
            // Wraps the signature and the unmodified purchase data string in one JSON object, so
            // the signed payload is kept verbatim beside its signature.
            String receiptData = MRGSJson.stringWithMap(new MRGSMap()
                    .addObject("signature", inAppSignature)
                    .addObject("data", inAppPurchaseData)
            );

            PurchaseData.TransactionBuilder purchaseEvent = new PurchaseData.TransactionBuilder(valid);
            purchaseEvent.setProductId(productId);
            purchaseEvent.localizedInfo.put("localizedTitle", productName);
            purchaseEvent.params.put("productType", productType);

            String currentUserId = getCurrentUserId();
            purchaseEvent.params.put("userId", currentUserId);
            purchaseEvent.params.put("transactionId", purchaseToken);
            purchaseEvent.params.put("transactionReceipt", receiptData);

            purchaseEvent.params.put("billing", billing);

            // Converts the same hundredths price to micros as an int: 199 × 10,000 = 1,990,000,
            // equal to 1.99 × 1,000,000; an absent price gives 0.
            int priceMicros = data.get("price") != null
                    ? Integer.parseInt(data.get("price").toString()) * 10_000
                    : 0;
            MRGSMap huaweiItem = new MRGSMap();
            huaweiItem.put("productId", productId);
            huaweiItem.put("transaction_id", purchaseToken);
            huaweiItem.put("price_amount_micros", priceMicros);
            huaweiItem.put("price_currency_code", priceCurrency);
            huaweiItem.put("type", productType);
            // Store-specific fields are grouped in a map under HUAWEI_ITEM, using the same keys as
            // the SAMSUNG_ITEM map.
            purchaseEvent.extras.put("HUAWEI_ITEM", huaweiItem);

            if (FileUtils.isNotEmpty(carrierId)) {
                purchaseEvent.params.put("carrierId", carrierId);
            }

            // setPrice runs only when a price exists and the currency is non-empty; otherwise no
            // price at all is recorded, since this branch has no price-string fallback.
            if (priceOpt.isPresent() && priceCurrency.length() > 0) {
                purchaseEvent.setPrice((Double) priceOpt.get(), priceCurrency);
            }

            return purchaseEvent;
        }
    }

    public static final class SamsungPurchaseEvent extends MRGSPurchaseEvent {

        public final String productJson;
        public final String purchaseJson;

        public SamsungPurchaseEvent(String productJson, String purchaseJson) {
            super(MRGService.BILLING_SAMSUNG);
            this.productJson = productJson;
            this.purchaseJson = purchaseJson;
        }

        @Override
        @NonNull
        public final PurchaseData.TransactionBuilder buildEvent() throws IllegalArgumentException {
            // Both JSON strings are required; the messages name them productVoJson and
            // purchaseVoJson.
            if (FileUtils.isEmpty(productJson)) {
                throw new IllegalArgumentException("productVoJson - cannot be null or empty");
            }
            if (FileUtils.isEmpty(purchaseJson)) {
                throw new IllegalArgumentException("purchaseVoJson - cannot be null or empty");
            }

            PurchaseData.TransactionBuilder purchaseEvent = new PurchaseData.TransactionBuilder(valid);
            purchaseEvent.params.put("billing", billing);

            String currentUserId = getCurrentUserId();
            purchaseEvent.params.put("userId", currentUserId);

            // Product fields use the m-prefixed keys; absent ones become empty strings.
            MRGSMap productInfo = MRGSJson.mapWithString(productJson);
            String productId = (String) productInfo.get("mItemId", "");
            purchaseEvent.setProductId(productId);
            String productType = (String) productInfo.get("mType", "");
            purchaseEvent.params.put("productType", productType);
            String title = (String) productInfo.get("mItemName", "");
            purchaseEvent.localizedInfo.put("localizedTitle", title);
            String description = (String) productInfo.get("mItemDesc", "");
            purchaseEvent.localizedInfo.put("localizedDescription", description);

            // The numeric price and currency are each wrapped in an Optional only when their keys
            // are present.
            Optional<Double> priceOpt = productInfo.get("mItemPrice") != null
                    ? Optional.of((Double) productInfo.get("mItemPrice"))
                    : Optional.EMPTY;
            Optional<String> currencyOpt = productInfo.get("mCurrencyCode") != null
                    ? Optional.of((String) productInfo.get("mCurrencyCode"))
                    : Optional.EMPTY;
            // With both price and currency, a structured price is set; otherwise the display
            // string from mItemPriceString goes into localizedInfo as price.
            if (priceOpt.isPresent() && currencyOpt.isPresent()) {
                purchaseEvent.setPrice((Double) priceOpt.get(), (String) currencyOpt.get());
            } else {
                String price = (String) productInfo.get("mItemPriceString", "");
                purchaseEvent.localizedInfo.put("price", price);
            }

            // mPaymentId becomes transactionId and mPurchaseId becomes transactionReceipt.
            MRGSMap purchaseInfo = MRGSJson.mapWithString(purchaseJson);
            String paymentId = (String) purchaseInfo.get("mPaymentId", "");
            purchaseEvent.params.put("transactionId", paymentId);
            String purchaseId = (String) purchaseInfo.get("mPurchaseId", "");
            purchaseEvent.params.put("transactionReceipt", purchaseId);

            // The verifyUrl param is added only when the purchase JSON has a non-empty mVerifyUrl.
            String verifyUrl = (String) purchaseInfo.get("mVerifyUrl", "");
            if (verifyUrl != null && verifyUrl.length() > 0) {
                purchaseEvent.params.put("verifyUrl", verifyUrl);
            }

            // Micros here are a rounded decimal String, not an int as in the HUAWEI_ITEM map: 0.99
            // × 1,000,000 gives "990000", and a missing mItemPrice gives "0".
            Object itemPrice = productInfo.get("mItemPrice");
            String priceMicros = (String) (itemPrice != null
                    ? Optional.of(String.valueOf(Math.round((Double) itemPrice * 1000000)))
                    : Optional.EMPTY).orElse("0");
            // An absent currency is stored as an empty string in SAMSUNG_ITEM.
            String priceCurrency = (String) currencyOpt.orElse("");
            MRGSMap samsungItem = new MRGSMap();
            samsungItem.put("productId", productId);
            samsungItem.put("transaction_id", paymentId);
            samsungItem.put("price_amount_micros", priceMicros);
            samsungItem.put("price_currency_code", priceCurrency);
            samsungItem.put("type", productType);
            purchaseEvent.extras.put("SAMSUNG_ITEM", samsungItem);

            return purchaseEvent;
        }
    }

    public static final class GooglePurchaseEvent extends MRGSPurchaseEvent {

        public final String skuDetails;
        public final String purchaseData;
        public final String dataSignature;

        public GooglePurchaseEvent(String skuDetails, String purchaseData, String dataSignature) {
            super(MRGService.BILLING_GOOGLE);
            this.skuDetails = skuDetails;
            this.purchaseData = purchaseData;
            this.dataSignature = dataSignature;
        }

        @NonNull
        @Override
        public final PurchaseData.TransactionBuilder buildEvent() throws IllegalArgumentException {
            // All three strings are required, including the signature that goes into the receipt.
            if (FileUtils.isEmpty(skuDetails)) {
                throw new IllegalArgumentException("skuDetails - cannot be null or empty");
            }
            if (FileUtils.isEmpty(purchaseData)) {
                throw new IllegalArgumentException("purchaseData - cannot be null or empty");
            }
            if (FileUtils.isEmpty(this.dataSignature)) {
                throw new IllegalArgumentException("dataSignature - cannot be null or empty");
            }

            MRGSMap data = MRGSJson.mapWithString(purchaseData);
            MRGSMap sku = MRGSJson.mapWithString(skuDetails);
            String productId = (String) sku.get("productId", "");
            String title = (String) sku.get("title", "");
            String description = (String) sku.get("description", "");
            String skuType = (String) sku.get("type", "");
            String purchaseToken;
            // The two reserved test product ids get a transaction id built from CryptoHelper's
            // prefix and suffix instead of from the order data.
            if ("android.test.purchased".equals(productId) || "android.test.reward".equals(productId)) {
                purchaseToken = CryptoHelper.testPurchasePrefix() + CryptoHelper.testPurchaseSuffix();
            } else {
                // Otherwise the orderId is used when present; without one, CryptoHelper.hash is
                // given productId, purchaseTime and purchaseToken joined into one string, where
                // the leading "" forces string concatenation and a missing value contributes the
                // text null.
                purchaseToken = data.containsKey("orderId") ? data.valueForKey("orderId").toString()
                        : CryptoHelper.hash("" + data.get("productId")
                        + data.get("purchaseTime")
                        + data.get("purchaseToken"));
            }

            // Converts micros to currency units: 990000 × 0.000001 = 0.99.
            Optional<Double> priceOpt = sku.get("price_amount_micros") != null
                    ? Optional.of(Double.parseDouble(sku.get("price_amount_micros").toString()) * 0.000001)
                    : Optional.EMPTY;
            Optional<String> priceCurrency = sku.get("price_currency_code") != null
                    ? Optional.of((String) sku.get("price_currency_code"))
                    : Optional.EMPTY;
            String price = (String) sku.get("price", "");

            String receiptData = MRGSJson.stringWithMap(new MRGSMap()
                    .addObject("signature", dataSignature)
                    .addObject("data", purchaseData)
            );

            // Quantity defaults to 1 when the purchase JSON has none.
            int quantity = (Integer) data.get("quantity", 1);

            PurchaseData.TransactionBuilder purchaseEvent = new PurchaseData.TransactionBuilder(valid);
            purchaseEvent.setProductId(productId);
            purchaseEvent.localizedInfo.put("localizedDescription", description);
            purchaseEvent.localizedInfo.put("localizedTitle", title);
            purchaseEvent.params.put("productType", skuType);

            String currentUserId = getCurrentUserId();
            purchaseEvent.params.put("userId", currentUserId);
            purchaseEvent.params.put("transactionId", purchaseToken);
            purchaseEvent.params.put("transactionReceipt", receiptData);

            purchaseEvent.params.put("billing", billing);
            purchaseEvent.params.put("quantity", quantity);

            // Unlike the other stores, which store a derived map, the three raw strings are kept
            // unchanged as extras.
            purchaseEvent.extras.put("GOOGLE_ITEM", skuDetails);
            purchaseEvent.extras.put("GOOGLE_DATA", purchaseData);
            purchaseEvent.extras.put("GOOGLE_SIGNATURE", dataSignature);

            // Both price parts must be present for setPrice; otherwise the store's formatted price
            // string is kept in localizedInfo instead.
            if (priceOpt.isPresent() && priceCurrency.isPresent()) {
                purchaseEvent.setPrice((Double) priceOpt.get(), (String) priceCurrency.get());
            } else {
                purchaseEvent.localizedInfo.put("price", price);
            }

            return purchaseEvent;
        }
    }

}
