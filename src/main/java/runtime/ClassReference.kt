/*
 * Wraps a Java class without Kotlin reflection: equality and hashing go by the class alone,
 * ignoring the module name, and reading members always throws.
 */
package runtime

internal class ClassReference(
    override val jClass: Class<*>,
    private val moduleName: String
) : ClassBasedDeclarationContainer {
    override fun equals(other: Any?) = other is ClassReference && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    override val members: Collection<kotlin.reflect.KCallable<*>>
        get() = throw UnsupportedOperationException("Kotlin reflection is not available")

    override fun toString() = "$jClass (Kotlin reflection is not available)"
}
