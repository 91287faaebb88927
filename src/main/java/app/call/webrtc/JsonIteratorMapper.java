package app.call.webrtc;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.json.JSONArray;
import org.json.JSONObject;

/** Maps an index to the JSON object at that position of the array. */
public final class JsonIteratorMapper extends Lambda implements Function1 {
    public JsonIteratorMapper(JSONArray arr) {
        super(1);
        this.jsonArray = arr;
    }

    public final JSONArray jsonArray;

    @Override
    public Object invoke(Object o1) {
        // The index arrives boxed and lies within the array. The cast throws ClassCastException
        // when an entry is not a JSON object.
        int idx = ((Number) o1).intValue();
        return (JSONObject) jsonArray.opt(idx);
    }
}
