/* Stand-in for the host platform (HR import engine): the import plug-in of a form. */
package kd.hr.impt.common.plugin;

public interface HRImportPlugin {
    default void beforeInitValidator(BeforeInitValidatorEventArgs args) {
    }

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }

    default void beforeCallOperation(BeforeCallOperationEventArgs args) {
    }
}
