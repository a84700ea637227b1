package androidx.databinding;

/** AGP's data binding compiler generates this (empty unless there are instance @BindingAdapters). */
public interface DataBindingComponent {
}
