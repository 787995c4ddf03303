/*
 * Reaches into Kotlin reflection's internal implementation classes to list a class's non-extension
 * member properties and to find its primary constructor, which is why visibility errors for those
 * internal types are suppressed. Both public functions cast the receiver to KClassImpl, so any
 * other KClass implementation fails with ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package reflect

import kotlin.reflect.jvm.internal.KCallableImpl
import kotlin.reflect.jvm.internal.KClassImpl
import kotlin.reflect.jvm.internal.KFunctionImpl

import kotlin.reflect.jvm.internal.impl.descriptors.ConstructorDescriptor

import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.memberProperties(): Collection<KProperty1<T, *>> =
    (this as KClassImpl<T>).data.value.allNonStaticMembers.let {
        // Drops members that have an extension receiver, then keeps only KProperty1 members;
        // static members are already excluded by allNonStaticMembers.
        it.filter { it.isNotExtension() && it is KProperty1<*, *> }
    } as Collection<KProperty1<T, *>>

/**
 * Returns the first constructor whose descriptor is flagged primary, or null when none is.
 */
fun <T : Any> KClass<T>.primaryConstructor(): KFunction<T>? = (this as KClassImpl<T>).constructors.find { ((it as KFunctionImpl).descriptor as ConstructorDescriptor).isPrimary }

/**
 * A member counts as an extension when its descriptor has an extension receiver.
 */
private fun KCallableImpl<*>.isExtension(): Boolean = this.descriptor.extensionReceiverParameter != null

private fun KCallableImpl<*>.isNotExtension(): Boolean = !isExtension()
