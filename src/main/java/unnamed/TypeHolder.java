package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Keeps a generic type for JSON reading: a subclass of TypeHolder&lt;T&gt; gives T from getType().
 */
public abstract class TypeHolder<T>
{
    public Type getType()
    {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
