/*
 * Holds one tracked event: a required endpoint, fixed typed slots (twenty strings, ten integers,
 * ten floats and a level) and a free map of extra parameters. Slots are filled through setters,
 * and extras through the constructors, putParam or putParams. getEventParams turns the slots into
 * a key/value map under the PARAM_ constant names. toJson merges that map with the extras into one
 * JSONObject. The endpoint is checked only in the constructors and is final, so an instance keeps
 * the endpoint it was built with, while slots and extras change in place.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed slots start as null and stay null until a setter is called; the same keys can also be
 * written into the extras, and toJson lets the extra value win.
 */
public class MRGSTrackerEvent {

    /**
     * Key names for the string slots; getEventParams and toJson emit each slot under these exact
     * strings, so renaming one changes the output key.
     */
    public final static String PARAM_CUSTOM_STRING_1 = "customString_1";
    public final static String PARAM_CUSTOM_STRING_2 = "customString_2";
    public final static String PARAM_CUSTOM_STRING_3 = "customString_3";
    public final static String PARAM_CUSTOM_STRING_4 = "customString_4";
    public final static String PARAM_CUSTOM_STRING_5 = "customString_5";
    public final static String PARAM_CUSTOM_STRING_6 = "customString_6";
    public final static String PARAM_CUSTOM_STRING_7 = "customString_7";
    public final static String PARAM_CUSTOM_STRING_8 = "customString_8";
    public final static String PARAM_CUSTOM_STRING_9 = "customString_9";
    public final static String PARAM_CUSTOM_STRING_10 = "customString_10";
    public final static String PARAM_CUSTOM_STRING_11 = "customString_11";
    public final static String PARAM_CUSTOM_STRING_12 = "customString_12";
    public final static String PARAM_CUSTOM_STRING_13 = "customString_13";
    public final static String PARAM_CUSTOM_STRING_14 = "customString_14";
    public final static String PARAM_CUSTOM_STRING_15 = "customString_15";
    public final static String PARAM_CUSTOM_STRING_16 = "customString_16";
    public final static String PARAM_CUSTOM_STRING_17 = "customString_17";
    public final static String PARAM_CUSTOM_STRING_18 = "customString_18";
    public final static String PARAM_CUSTOM_STRING_19 = "customString_19";
    public final static String PARAM_CUSTOM_STRING_20 = "customString_20";

    /**
     * Keys for the integer slots, numbered 1 to 10 like the fields they name.
     */
    public final static String PARAM_CUSTOM_INT_1 = "customInt_1";
    public final static String PARAM_CUSTOM_INT_2 = "customInt_2";
    public final static String PARAM_CUSTOM_INT_3 = "customInt_3";
    public final static String PARAM_CUSTOM_INT_4 = "customInt_4";
    public final static String PARAM_CUSTOM_INT_5 = "customInt_5";
    public final static String PARAM_CUSTOM_INT_6 = "customInt_6";
    public final static String PARAM_CUSTOM_INT_7 = "customInt_7";
    public final static String PARAM_CUSTOM_INT_8 = "customInt_8";
    public final static String PARAM_CUSTOM_INT_9 = "customInt_9";
    public final static String PARAM_CUSTOM_INT_10 = "customInt_10";

    /**
     * Keys for the float slots; PARAM_LEVEL below is the key for the level slot.
     */
    public final static String PARAM_CUSTOM_FLOAT_1 = "customFloat_1";
    public final static String PARAM_CUSTOM_FLOAT_2 = "customFloat_2";
    public final static String PARAM_CUSTOM_FLOAT_3 = "customFloat_3";
    public final static String PARAM_CUSTOM_FLOAT_4 = "customFloat_4";
    public final static String PARAM_CUSTOM_FLOAT_5 = "customFloat_5";
    public final static String PARAM_CUSTOM_FLOAT_6 = "customFloat_6";
    public final static String PARAM_CUSTOM_FLOAT_7 = "customFloat_7";
    public final static String PARAM_CUSTOM_FLOAT_8 = "customFloat_8";
    public final static String PARAM_CUSTOM_FLOAT_9 = "customFloat_9";
    public final static String PARAM_CUSTOM_FLOAT_10 = "customFloat_10";
    public final static String PARAM_LEVEL = "level";

    //region описание эвента
    private String customString1;
    private String customString2;
    private String customString3;
    private String customString4;
    private String customString5;
    private String customString6;
    private String customString7;
    private String customString8;
    private String customString9;
    private String customString10;
    private String customString11;
    private String customString12;
    private String customString13;
    private String customString14;
    private String customString15;
    private String customString16;
    private String customString17;
    private String customString18;
    private String customString19;
    private String customString20;

    /**
     * Boxed types let null mean an unset slot, separate from a real 0 or 0.0.
     */
    private Integer customInt1;
    private Integer customInt2;
    private Integer customInt3;
    private Integer customInt4;
    private Integer customInt5;
    private Integer customInt6;
    private Integer customInt7;
    private Integer customInt8;
    private Integer customInt9;
    private Integer customInt10;

    private Float customFloat1;
    private Float customFloat2;
    private Float customFloat3;
    private Float customFloat4;
    private Float customFloat5;
    private Float customFloat6;
    private Float customFloat7;
    private Float customFloat8;
    private Float customFloat9;
    private Float customFloat10;
    /**
     * Level slot, emitted under PARAM_LEVEL alongside the custom slots.
     */
    private Integer level;

    /**
     * Required and final; the checking constructors throw IllegalArgumentException before
     * assigning it if FileUtils.isEmpty flags the value.
     */
    public final String endpoint;
    /**
     * Extras map owned by this event; every constructor and put method writes into this same
     * instance, which is created with the object and never replaced.
     */
    private final Map<String, Object> extraParams = new HashMap<>();

    /**
     * The cast picks the Map overload, since a bare null would match both the String and Map
     * constructors; an event built this way starts with no extras.
     */
    public MRGSTrackerEvent(@NonNull String endpoint) {
        this(endpoint, (Map<String, Object>) null);
    }

    public MRGSTrackerEvent(@NonNull String endpoint, @Nullable String paramsJson) {
        // The endpoint is checked first, so a bad endpoint throws before any JSON is parsed.
        if (FileUtils.isEmpty(endpoint)) {
            throw new IllegalArgumentException("endpoint can't be null or empty");
        }
        this.endpoint = endpoint;
        // extraParams is declared as Map but initialized as a HashMap, so the cast succeeds;
        // fillParams loads paramsJson into it in place, which is how trackUserProfile turns the
        // profile's JSON into extras.
        ParamUtils.fillParams(paramsJson, (HashMap<String, Object>) extraParams);
    }

    public MRGSTrackerEvent(@NonNull String endpoint, @Nullable Map<String, Object> params) {
        if (FileUtils.isEmpty(endpoint)) {
            throw new IllegalArgumentException("endpoint can't be null or empty");
        }
        this.endpoint = endpoint;
        // Unlike putParams, putAll copies the entries straight into extraParams without going
        // through ParamUtils.putValue; later changes to the caller's map do not reach this event,
        // but the value objects are shared.
        if (params != null && !params.isEmpty()) {
            this.extraParams.putAll(params);
        }
    }

    /**
     * Getters are ordered by name as text, so 10 follows 1; each returns the slot as last set, or
     * null if it was never set or was cleared.
     */
    @Nullable
    public Float getCustomFloat1() {
        return customFloat1;
    }

    @Nullable
    public Float getCustomFloat10() {
        return customFloat10;
    }

    @Nullable
    public Float getCustomFloat2() {
        return customFloat2;
    }

    @Nullable
    public Float getCustomFloat3() {
        return customFloat3;
    }

    @Nullable
    public Float getCustomFloat4() {
        return customFloat4;
    }

    @Nullable
    public Float getCustomFloat5() {
        return customFloat5;
    }

    @Nullable
    public Float getCustomFloat6() {
        return customFloat6;
    }

    @Nullable
    public Float getCustomFloat7() {
        return customFloat7;
    }

    @Nullable
    public Float getCustomFloat8() {
        return customFloat8;
    }

    @Nullable
    public Float getCustomFloat9() {
        return customFloat9;
    }

    @Nullable
    public Integer getCustomInt1() {
        return customInt1;
    }

    @Nullable
    public Integer getCustomInt10() {
        return customInt10;
    }

    @Nullable
    public Integer getCustomInt2() {
        return customInt2;
    }

    @Nullable
    public Integer getCustomInt3() {
        return customInt3;
    }

    @Nullable
    public Integer getCustomInt4() {
        return customInt4;
    }

    @Nullable
    public Integer getCustomInt5() {
        return customInt5;
    }

    @Nullable
    public Integer getCustomInt6() {
        return customInt6;
    }

    @Nullable
    public Integer getCustomInt7() {
        return customInt7;
    }

    @Nullable
    public Integer getCustomInt8() {
        return customInt8;
    }

    @Nullable
    public Integer getCustomInt9() {
        return customInt9;
    }

    @Nullable
    public String getCustomString1() {
        return customString1;
    }

    @Nullable
    public String getCustomString10() {
        return customString10;
    }

    @Nullable
    public String getCustomString11() {
        return customString11;
    }

    @Nullable
    public String getCustomString12() {
        return customString12;
    }

    @Nullable
    public String getCustomString13() {
        return customString13;
    }

    @Nullable
    public String getCustomString14() {
        return customString14;
    }

    @Nullable
    public String getCustomString15() {
        return customString15;
    }

    @Nullable
    public String getCustomString16() {
        return customString16;
    }

    @Nullable
    public String getCustomString17() {
        return customString17;
    }

    @Nullable
    public String getCustomString18() {
        return customString18;
    }

    @Nullable
    public String getCustomString19() {
        return customString19;
    }

    @Nullable
    public String getCustomString2() {
        return customString2;
    }

    @Nullable
    public String getCustomString20() {
        return customString20;
    }

    @Nullable
    public String getCustomString3() {
        return customString3;
    }

    @Nullable
    public String getCustomString4() {
        return customString4;
    }

    @Nullable
    public String getCustomString5() {
        return customString5;
    }

    @Nullable
    public String getCustomString6() {
        return customString6;
    }

    @Nullable
    public String getCustomString7() {
        return customString7;
    }

    @Nullable
    public String getCustomString8() {
        return customString8;
    }

    @Nullable
    public String getCustomString9() {
        return customString9;
    }

    /**
     * Builds a fresh map on every call, so editing the result does not change the event. Each slot
     * is handed with its PARAM_ key to ParamUtils.putValue, which decides what reaches the map,
     * null slots included. For example, with only customInt3 set to 5 and level set to 2, only the
     * calls for customInt_3 and level carry non-null values.
     */
    public Map<String, Object> getEventParams(){
        Map<String, Object> data = new HashMap<>();
        ParamUtils.putValue(PARAM_CUSTOM_STRING_1, customString1, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_2, customString2, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_3, customString3, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_4, customString4, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_5, customString5, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_6, customString6, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_7, customString7, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_8, customString8, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_9, customString9, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_10, customString10, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_11, customString11, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_12, customString12, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_13, customString13, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_14, customString14, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_15, customString15, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_16, customString16, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_17, customString17, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_18, customString18, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_19, customString19, data);
        ParamUtils.putValue(PARAM_CUSTOM_STRING_20, customString20, data);

        // Integer slots follow the strings; all PARAM_ keys are distinct, so the order of these
        // calls does not change the result.
        ParamUtils.putValue(PARAM_CUSTOM_INT_1, customInt1, data);
        ParamUtils.putValue(PARAM_CUSTOM_INT_2, customInt2, data);
        ParamUtils.putValue(PARAM_CUSTOM_INT_3, customInt3, data);
        ParamUtils.putValue(PARAM_CUSTOM_INT_4, customInt4, data);
        ParamUtils.putValue(PARAM_CUSTOM_INT_5, customInt5, data);
        ParamUtils.putValue(PARAM_CUSTOM_INT_6, customInt6, data);
        ParamUtils.putValue(PARAM_CUSTOM_INT_7, customInt7, data);
        ParamUtils.putValue(PARAM_CUSTOM_INT_8, customInt8, data);
        ParamUtils.putValue(PARAM_CUSTOM_INT_9, customInt9, data);
        ParamUtils.putValue(PARAM_CUSTOM_INT_10, customInt10, data);

        ParamUtils.putValue(PARAM_CUSTOM_FLOAT_1, customFloat1, data);
        ParamUtils.putValue(PARAM_CUSTOM_FLOAT_2, customFloat2, data);
        ParamUtils.putValue(PARAM_CUSTOM_FLOAT_3, customFloat3, data);
        ParamUtils.putValue(PARAM_CUSTOM_FLOAT_4, customFloat4, data);
        ParamUtils.putValue(PARAM_CUSTOM_FLOAT_5, customFloat5, data);
        ParamUtils.putValue(PARAM_CUSTOM_FLOAT_6, customFloat6, data);
        ParamUtils.putValue(PARAM_CUSTOM_FLOAT_7, customFloat7, data);
        ParamUtils.putValue(PARAM_CUSTOM_FLOAT_8, customFloat8, data);
        ParamUtils.putValue(PARAM_CUSTOM_FLOAT_9, customFloat9, data);
        ParamUtils.putValue(PARAM_CUSTOM_FLOAT_10, customFloat10, data);

        // Level goes in last under the key level, a key an extra parameter can also use.
        ParamUtils.putValue(PARAM_LEVEL, level, data);
        return data;
    }

    /**
     * Returns the live map, not a copy; changes made by the caller alter this event and what
     * toJson emits.
     */
    @NonNull
    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    @Nullable
    public Integer getLevel() {
        return level;
    }

    /**
     * Single-entry form of putParams; both go through ParamUtils.putValue, so one entry added here
     * follows the same rules as a batch.
     */
    public void putParam(@Nullable String key, @Nullable Object value) {
        ParamUtils.putValue(key, value, extraParams);
    }

    public void putParams(@Nullable Map<String, Object> params) {
        final Map<String, Object> target = extraParams;

        // A null or empty map is ignored; otherwise each entry is added one at a time with
        // putValue, so keys already in the extras are treated however putValue treats a repeated
        // key.
        if (params !=null && !params.isEmpty()) {
            final Set<Map.Entry<String, Object>> entries = params.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                final String key = entry.getKey();
                final Object value = entry.getValue();
                ParamUtils.putValue(key, value, target);
            }
        }
    }

    /**
     * Setters assign directly with no checks; passing null puts the slot back to unset.
     */
    public void setCustomFloat1(@Nullable Float customFloat1) {
        this.customFloat1 = customFloat1;
    }

    public void setCustomFloat10(@Nullable Float customFloat10) {
        this.customFloat10 = customFloat10;
    }

    public void setCustomFloat2(@Nullable Float customFloat2) {
        this.customFloat2 = customFloat2;
    }

    public void setCustomFloat3(@Nullable Float customFloat3) {
        this.customFloat3 = customFloat3;
    }

    public void setCustomFloat4(@Nullable Float customFloat4) {
        this.customFloat4 = customFloat4;
    }

    public void setCustomFloat5(@Nullable Float customFloat5) {
        this.customFloat5 = customFloat5;
    }

    public void setCustomFloat6(@Nullable Float customFloat6) {
        this.customFloat6 = customFloat6;
    }

    public void setCustomFloat7(@Nullable Float customFloat7) {
        this.customFloat7 = customFloat7;
    }

    public void setCustomFloat8(@Nullable Float customFloat8) {
        this.customFloat8 = customFloat8;
    }

    public void setCustomFloat9(@Nullable Float customFloat9) {
        this.customFloat9 = customFloat9;
    }

    public void setCustomInt1(@Nullable Integer customInt1) {
        this.customInt1 = customInt1;
    }

    public void setCustomInt10(@Nullable Integer customInt10) {
        this.customInt10 = customInt10;
    }

    public void setCustomInt2(@Nullable Integer customInt2) {
        this.customInt2 = customInt2;
    }

    public void setCustomInt3(@Nullable Integer customInt3) {
        this.customInt3 = customInt3;
    }

    public void setCustomInt4(@Nullable Integer customInt4) {
        this.customInt4 = customInt4;
    }

    public void setCustomInt5(@Nullable Integer customInt5) {
        this.customInt5 = customInt5;
    }

    public void setCustomInt6(@Nullable Integer customInt6) {
        this.customInt6 = customInt6;
    }

    public void setCustomInt7(@Nullable Integer customInt7) {
        this.customInt7 = customInt7;
    }

    public void setCustomInt8(@Nullable Integer customInt8) {
        this.customInt8 = customInt8;
    }

    public void setCustomInt9(@Nullable Integer customInt9) {
        this.customInt9 = customInt9;
    }

    public void setCustomString1(@Nullable String customString1) {
        this.customString1 = customString1;
    }

    public void setCustomString10(@Nullable String customString10) {
        this.customString10 = customString10;
    }

    public void setCustomString11(@Nullable String customString11) {
        this.customString11 = customString11;
    }

    public void setCustomString12(@Nullable String customString12) {
        this.customString12 = customString12;
    }

    public void setCustomString13(@Nullable String customString13) {
        this.customString13 = customString13;
    }

    public void setCustomString14(@Nullable String customString14) {
        this.customString14 = customString14;
    }

    public void setCustomString15(@Nullable String customString15) {
        this.customString15 = customString15;
    }

    public void setCustomString16(@Nullable String customString16) {
        this.customString16 = customString16;
    }

    public void setCustomString17(@Nullable String customString17) {
        this.customString17 = customString17;
    }

    public void setCustomString18(@Nullable String customString18) {
        this.customString18 = customString18;
    }

    public void setCustomString19(@Nullable String customString19) {
        this.customString19 = customString19;
    }

    public void setCustomString2(@Nullable String customString2) {
        this.customString2 = customString2;
    }

    public void setCustomString20(@Nullable String customString20) {
        this.customString20 = customString20;
    }

    public void setCustomString3(@Nullable String customString3) {
        this.customString3 = customString3;
    }

    public void setCustomString4(@Nullable String customString4) {
        this.customString4 = customString4;
    }

    public void setCustomString5(@Nullable String customString5) {
        this.customString5 = customString5;
    }

    public void setCustomString6(@Nullable String customString6) {
        this.customString6 = customString6;
    }

    public void setCustomString7(@Nullable String customString7) {
        this.customString7 = customString7;
    }

    public void setCustomString8(@Nullable String customString8) {
        this.customString8 = customString8;
    }

    public void setCustomString9(@Nullable String customString9) {
        this.customString9 = customString9;
    }

    public void setLevel(@Nullable Integer level) {
        this.level = level;
    }

    /**
     * Typed slots are written first and extras second, and JSONObject.putOpt replaces an existing
     * key, so an extra under a slot's key wins. For example, level 2 plus an extra named level
     * with value 7 yields level 7 in the JSON. JSONException is declared and left to the caller.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        {
            Map<String, Object> params = getEventParams();
            for (Map.Entry<String, Object>  entry : params.entrySet()) {
                // putOpt does nothing when the value is null, so a slot that reaches the map as
                // null is left out of the JSON.
                result.putOpt(entry.getKey(), entry.getValue());
            }
        }
        {
            Map<String, Object> params = getExtraParams();
            for (Map.Entry<String, Object>  entry : params.entrySet()) {
                result.putOpt(entry.getKey(), entry.getValue());
            }
        }

        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // Used by the log line in MRGSTracker.trackEvent; lists every slot, with strings in quotes
        // and unset slots printed as null, then the endpoint and the extras map.
        return "MRGSTrackerEvent{" +
                "customString1='" + customString1 + '\'' +
                ", customString2='" + customString2 + '\'' +
                ", customString3='" + customString3 + '\'' +
                ", customString4='" + customString4 + '\'' +
                ", customString5='" + customString5 + '\'' +
                ", customString6='" + customString6 + '\'' +
                ", customString7='" + customString7 + '\'' +
                ", customString8='" + customString8 + '\'' +
                ", customString9='" + customString9 + '\'' +
                ", customString10='" + customString10 + '\'' +
                ", customString11='" + customString11 + '\'' +
                ", customString12='" + customString12 + '\'' +
                ", customString13='" + customString13 + '\'' +
                ", customString14='" + customString14 + '\'' +
                ", customString15='" + customString15 + '\'' +
                ", customString16='" + customString16 + '\'' +
                ", customString17='" + customString17 + '\'' +
                ", customString18='" + customString18 + '\'' +
                ", customString19='" + customString19 + '\'' +
                ", customString20='" + customString20 + '\'' +
                ", customInt1=" + customInt1 +
                ", customInt2=" + customInt2 +
                ", customInt3=" + customInt3 +
                ", customInt4=" + customInt4 +
                ", customInt5=" + customInt5 +
                ", customInt6=" + customInt6 +
                ", customInt7=" + customInt7 +
                ", customInt8=" + customInt8 +
                ", customInt9=" + customInt9 +
                ", customInt10=" + customInt10 +
                ", customFloat1=" + customFloat1 +
                ", customFloat2=" + customFloat2 +
                ", customFloat3=" + customFloat3 +
                ", customFloat4=" + customFloat4 +
                ", customFloat5=" + customFloat5 +
                ", customFloat6=" + customFloat6 +
                ", customFloat7=" + customFloat7 +
                ", customFloat8=" + customFloat8 +
                ", customFloat9=" + customFloat9 +
                ", customFloat10=" + customFloat10 +
                ", level=" + level +
                ", endpoint='" + endpoint + '\'' +
                ", extraParams=" + extraParams +
                '}';
    }
}
