package unnamed;

/**
 * Set on a form; hears every state change of the form's fields.
 */
public interface FieldListener {
    void onFieldChanged(FormField f);
}
