package unnamed;

/**
 * Set on a TabbedForm; hears each change of the selected tab.
 */
public interface CommandHandler {
    /**
     * Passed the form whose selected tab just changed.
     */
    void onTabChanged(FormContainer f);
}
