/*
 * Holds per-language string tables loaded from a JSON payload and looks up display text for the
 * SDK's current language. initLanguageBean parses an object whose keys are the language numbers
 * "0" to "15". It turns each array of name/message objects into a map through jaToMap and stores
 * it in one static field per language. getLanguage then reads the SDK instance's localeLanguage,
 * picks the matching map and returns the entry for the key. When the map or the key is missing it
 * returns a fallback message, which is also what callers get before initialisation.
 */
package com.rentetor.sdk.bean;

import android.util.Log;

import com.rentetor.sdk.DDianleSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多语言信息
 */
public class LanguageBean {
    /**
     * Language numbers; each matches both a case in getLanguage and the JSON key string read in
     * initLanguageBean, e.g. 15 is read from key "15".
     */
    public static final int Chinese = 0; // 简体中文
    public static final int English = 1; // 英文
    public static final int Thai = 2; // 泰语
    public static final int Indonesian = 3; // 印尼语
    public static final int TraditionalChinese = 4; // 繁体中文
    public static final int Khmer = 5; // 柬埔寨语
    public static final int Korea = 6; // 韩文
    public static final int Japanese = 7; // 日文
    public static final int Russia = 8; // 俄罗斯
    public static final int Spain = 9; // 西班牙语
    public static final int Portugal = 10; // 葡萄牙语
    public static final int German = 11; // 德文
    public static final int India = 12; // 印地语
    public static final int Turkey = 13; // 土耳其语
    public static final int MEkey = 14; // 中东用语
    public static final int FRkey = 15; // 法语

    /**
     * One static table per language, null until initLanguageBean finds its key, and shared by
     * every caller with no locking.
     */
    private static Map<String, String> english;
    private static Map<String, String> chinese;
    private static Map<String, String> traditionalchinese;
    private static Map<String, String> russia;
    private static Map<String, String> thai;
    private static Map<String, String> korea;
    private static Map<String, String> spain;
    private static Map<String, String> mekey;
    private static Map<String, String> frkey;
    private static Map<String, String> japanese;
    private static Map<String, String> turkey;
    private static Map<String, String> indonesian;
    private static Map<String, String> german;
    private static Map<String, String> portugal;
    private static Map<String, String> khmer;
    private static Map<String, String> india;

    /**
     * 初始化多语言信息
     *
     * @param info 以语言编号为键、语言条目数组为值的JSON字符串
     */
    public static void initLanguageBean(String info) {
        // A parse failure stops the remaining assignments: languages already handled keep their
        // new maps and later ones keep what they held before. Since each field is set only when
        // its key is present, a second call with a partial payload replaces just those languages.
        try {
            JSONObject json = new JSONObject(info);
            if(json.has("0"))
                chinese = jaToMap(json.getJSONArray("0"));
            if(json.has("1"))
                english = jaToMap(json.getJSONArray("1"));
            if(json.has("2"))
                thai = jaToMap(json.getJSONArray("2"));
            if(json.has("3"))
                indonesian = jaToMap(json.getJSONArray("3"));
            if(json.has("4"))
                traditionalchinese = jaToMap(json.getJSONArray("4"));
            if(json.has("5"))
                khmer = jaToMap(json.getJSONArray("5"));
            if(json.has("6"))
                korea = jaToMap(json.getJSONArray("6"));
            if(json.has("7"))
                japanese = jaToMap(json.getJSONArray("7"));
            if(json.has("8"))
                russia = jaToMap(json.getJSONArray("8"));
            if(json.has("9"))
                spain = jaToMap(json.getJSONArray("9"));
            if(json.has("10"))
                portugal = jaToMap(json.getJSONArray("10"));
            if(json.has("11"))
                german = jaToMap(json.getJSONArray("11"));
            if(json.has("12"))
                india = jaToMap(json.getJSONArray("12"));
            if(json.has("13"))
                turkey = jaToMap(json.getJSONArray("13"));
            if(json.has("14"))
                mekey = jaToMap(json.getJSONArray("14"));
            if(json.has("15"))
            frkey = jaToMap(json.getJSONArray("15"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据内部Key获取对应的语言
     *
     * @param key 内部名称
     * @return 返回对应语言信息
     */
    public static String getLanguage(String key) {
        // localeLanguage must be a decimal string; anything else makes parseInt throw
        // NumberFormatException, which is not caught here. For example "8" selects the russia map.
        int languageId = Integer.parseInt(DDianleSDK.getInstance().localeLanguage);
        // Fallback returned when no text is found; English and unknown numbers keep this English
        // text, while the other cases replace it with a fixed escaped string.
        String language = "Multiple language library Error";
        Map<String, String> map = null;
        switch (languageId) {
            case Chinese: // 简体中文
                map = chinese;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            case English: // 英文
                map = english;
                break;
            case Thai: // 泰语
                map = thai;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            case Indonesian: // 印尼语
                map = indonesian;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            case TraditionalChinese://繁体中文
                map = traditionalchinese;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            case Khmer://柬埔寨语
                map = khmer;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            case Korea://韩语
                map = korea;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            case Japanese: // 日文
                map = japanese;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            case Russia: // 俄罗斯
                map = russia;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            case Spain: // 西班牙语
                map = spain;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            case Portugal: // 葡萄牙语
                map = portugal;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            case German: // 德语
                map = german;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            case India: // 印地文
                map = india;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            case Turkey: // 土耳其语
                map = turkey;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            case MEkey: // 中东用语
                map = mekey;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            case FRkey: // 法语
                map = frkey;
                language = "\u591a\u8bed\u8a00\u5e93\u5f02\u5e38";
                break;
            // Numbers outside 0-15 use the English table, so 99 behaves like 1.
            default:
                map = english;
                break;
        }

        Log.e("language", key);
        // A null map (language never loaded) and a missing key both end in the fallback.
        if (map != null && map.containsKey(key)) {
            Log.e("language-map", map.toString());
            return map.get(key);
        }
        return language;
    }

    /**
     * 将JSONArray中的Object转成Map
     *
     * @param value JSONArray
     * @return 以name为键、message为值的Map
     * @throws JSONException
     */
    public static Map<String, String> jaToMap(JSONArray value) throws JSONException {
        // A repeated name overwrites the earlier entry, since HashMap.put replaces the value; an
        // empty array gives an empty map, so getLanguage returns the fallback for every key.
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < value.length(); i++) {
            // Each element must be an object with string "name" and "message"; a missing field
            // throws JSONException, which initLanguageBean swallows.
            JSONObject json = value.getJSONObject(i);
            map.put(json.getString("name"), json.getString("message"));
        }
        return map;
    }
}
