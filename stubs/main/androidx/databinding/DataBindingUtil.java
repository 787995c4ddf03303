// Stand-in: androidx.databinding.DataBindingUtil (the data-binding runtime is not served); only what
// the app's bindings call. As in a real build, the app supplies the layout-to-binding mapper
// (there generated, here app.databinding.DataBinderMapperImpl), found once by name.
package androidx.databinding;

import android.view.View;

public class DataBindingUtil {
    private static final String APP_MAPPER = "app.databinding.DataBinderMapperImpl";
    private static DataBinderMapper sMapper;
    private static DataBindingComponent sDefaultComponent = null;

    private DataBindingUtil() {
    }

    /** The component used when none is given; null, as no default is ever set. */
    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    static synchronized DataBinderMapper mapper() {
        if (sMapper == null) {
            try {
                sMapper = (DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no data-binding mapper " + APP_MAPPER, e);
            }
        }
        return sMapper;
    }

    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        @SuppressWarnings("unchecked")
        T binding = (T) mapper().getDataBinder(bindingComponent, root, layoutId);
        // A layout the mapper does not know throws here, whereas the library's bind simply returns
        // the mapper's null.
        if (binding == null) {
            throw new IllegalArgumentException("no data binding for layout " + root.getResources().getResourceName(layoutId));
        }
        return binding;
    }
}
