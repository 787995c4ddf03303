package reflect

import ca.f_2
import ca.h_2
import ca.j_2

import ia.l_2

import z9.d_2
import z9.g_2
import z9.m_2

/**
 * The filtered collection is cast without a type check.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> d_2<T>.memberProperties(): Collection<m_2<T, *>> =
    ((this as h_2<T>).U().invoke() as h_2.a_2<*>).g().let {
        it.filter { it.isNotExtension() && it is m_2<*, *> }
    } as Collection<m_2<T, *>>

/**
 * Returns null when no constructor matches.
 */
fun <T : Any> d_2<T>.primaryConstructor(): g_2<T>? = (this as h_2<T>).T().find { ((it as j_2).G() as l_2).E() }

/**
 * A member counts as an extension when G().p0() is non-null.
 */
private fun f_2<*>.isExtension(): Boolean = this.G().p0() != null

private fun f_2<*>.isNotExtension(): Boolean = !isExtension()
