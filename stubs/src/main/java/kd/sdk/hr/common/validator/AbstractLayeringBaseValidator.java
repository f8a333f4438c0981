/* Stand-in for the host platform: the base of a layered validator (bound by layer in the operation's metadata). */
package kd.sdk.hr.common.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractLayeringBaseValidator extends AbstractValidator {
    /** 本校验器需要加载的字段；子类在返回的集合上追加 */
    public Set<String> preparePropertys() {
        return new HashSet<>();
    }
}
