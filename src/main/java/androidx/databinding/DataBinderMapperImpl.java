package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name: the app's own, which brings in those of
 * the libraries it collects.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Every binding of the app's own layouts is looked up through the mapper added here.
    addMapper(new com.alrelix.flussonicmonitor.DataBinderMapperImpl());
  }
}
