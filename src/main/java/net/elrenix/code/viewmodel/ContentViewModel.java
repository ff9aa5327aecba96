package net.elrenix.code.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** The text of the file in the editor. */
public class ContentViewModel extends ViewModel {

    private final MutableLiveData<String> content = new MutableLiveData<>();

    public MutableLiveData<String> getContent() {
        return content;
    }
}
