package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send;

/**
 * StartDiscoveryClass declares a field of this type but never uses it; found devices are shown
 * by SearchFragment itself.
 */
public class AdapterSearchDevices {
}
