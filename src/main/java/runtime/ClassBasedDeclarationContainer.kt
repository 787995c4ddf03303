package runtime

import kotlin.reflect.KDeclarationContainer

/**
 * Represents a Java class which can be viewed by Kotlin reflection.
 */
internal interface ClassBasedDeclarationContainer : KDeclarationContainer {
    /**
     * Returns the runtime Java class of this declaration container.
     */
    val jClass: Class<*>
}
