package net.dortatra.app.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * 接口返回数据基类
 * Fields the SDK reads are typed in the subclass; every other field the server sends is kept in
 * extra and written back out beside them, so what the SDK hands on is what the server sent.
 */
public class SWModel implements ExtraProcessable {
    private Map<String, Object> extra = new LinkedHashMap<>();

    @JSONField(unwrapped = true)
    public Map<String, Object> getExtra() {
        return extra;
    }

    @Override
    public void processExtra(String key, Object value) {
        extra.put(key, value);
    }
}
