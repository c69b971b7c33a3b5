package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Reads JSON with Gson.
 */
public class JsonHelper
{
    public <T> T fromJson(String json, Type type)
    {
        return new Gson().fromJson(json, type);
    }
}
