/*
 * Empty view model that holds no state and defines no behaviour.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
