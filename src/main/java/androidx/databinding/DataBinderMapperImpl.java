package androidx.databinding;

/** AGP generates this class; DataBindingUtil instantiates it in its static initializer. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() { }
}
