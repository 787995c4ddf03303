// Stand-in: androidx.databinding.DataBindingComponent (the data-binding runtime is not served).
package androidx.databinding;

/** The binding-adapter component handed to the generated bindings; the app defines no adapters. */
public interface DataBindingComponent {
}
