package runtime

import java.lang.reflect.Type
import kotlin.reflect.KType

/**
 * Java type aware KType
 */
internal interface JavaTypeAware : KType {
    /**
     * Returns the [java.lang.reflect.Type] instance that corresponds to this `KType` instance.
     */
    val javaType: Type
}
