package net.dortatra.app.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields the SDK reads are typed; every other field the server sends is kept in extra and written
 * back out beside them, so the family JS gets (and editFamilyInfo sends) is the one the server sent.
 */
public class SWFamily implements ExtraProcessable {
    private Integer familyId;
    private String familyName;
    private Map<String, Object> extra = new LinkedHashMap<>();

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    @JSONField(unwrapped = true)
    public Map<String, Object> getExtra() {
        return extra;
    }

    @Override
    public void processExtra(String key, Object value) {
        extra.put(key, value);
    }
}
