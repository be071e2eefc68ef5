// Stand-in for android.databinding.ObservableField of the Android data-binding runtime library
// (an AAR served only from Google's repository, not Maven Central). Observable and its callback
// come from com.android.databinding:baseLibrary. Holds one value and tells the registered
// callbacks when set() changes it.
package android.databinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ObservableField<T> implements Observable {
    private final List<OnPropertyChangedCallback> callbacks = new ArrayList<>();
    private T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        if (!Objects.equals(this.value, value)) {
            this.value = value;
            for (OnPropertyChangedCallback callback : new ArrayList<>(callbacks)) {
                callback.onPropertyChanged(this, 0);
            }
        }
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }
}
