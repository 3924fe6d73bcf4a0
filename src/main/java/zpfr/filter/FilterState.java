/*
 * Holds three filters (result, pre, source) and converts them to and from JSON. outJSON writes the
 * result's JSON followed by the hash codes of all three filters. inJSON decodes a filter array
 * into an integer-keyed map, then picks each of the three filters from that map by a stored
 * integer. Parsing rejects non-objects and any state whose three lookups are not all found.
 */
package zpfr.filter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

import unnamed.StringDecoder2;

public class FilterState {
    /**
     * Shared instance whose three fields are all null.
     */
    public static FilterState NULL_INSTANCE = new FilterState();


    public Filter result;
    public Filter pre;
    public Filter source;

    public FilterState() {}

    public FilterState(Filter result, Filter pre, Filter source) {
        this.result = result;
        this.pre = pre;
        this.source = source;
    }


    @Override
    public String toString() {
        return StringDecoder2.decode("")+result.outShort()
                +StringDecoder2.decode("")+pre.outShort()
                +StringDecoder2.decode("")+source.outShort();
    }


    public String outJSON() {
        return StringDecoder2.decode("")+result.outJSON()
                +StringDecoder2.decode("")+result.hashCode()
                +StringDecoder2.decode("")+pre.hashCode()
                +StringDecoder2.decode("")+source.hashCode()+"";
    }

    public static FilterState inJSON(String json) {
        JsonParser parser = new JsonParser();
        JsonElement e = parser.parse(json);
        return inJSON(e);
    }

    public static FilterState inJSON(JsonElement e) {
        // Holds decoded filters keyed by integer; the three id fields below are looked up in it.
        HashMap<Integer, Filter> newVersion = new HashMap<>();

        if(!e.isJsonObject()) throw new IllegalArgumentException();
        JsonObject o = e.getAsJsonObject();
        try {
            Filter.decodeJSONArray(o.get(StringDecoder2.decode("")).getAsJsonArray(), newVersion);
            Filter result = newVersion.get(o.get(StringDecoder2.decode("")).getAsInt());
            // The middle id is read into output, which becomes the pre field of the new state.
            Filter output = newVersion.get(o.get(StringDecoder2.decode("")).getAsInt());
            Filter source = newVersion.get(o.get(StringDecoder2.decode("")).getAsInt());
            // A missing id gives null from the map, so the state is rejected rather than built
            // with gaps.
            if(result!=null && output!=null && source!=null)
                return new FilterState(result, output, source);
        }
        catch(Exception ex) {}

        // Parse and lookup failures swallowed above end here too, so callers only ever see
        // IllegalArgumentException for bad input.
        throw new IllegalArgumentException();
    }
}
