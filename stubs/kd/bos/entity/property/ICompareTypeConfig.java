// Stand-in of the host framework (plain, in memory): a property that configures its own filter
// compare types.
package kd.bos.entity.property;

import kd.bos.entity.CompareTypeConfig;

public interface ICompareTypeConfig {

    /** The compare types configured for the property, or null for the default ones. */
    CompareTypeConfig getCompareTypeConfig();
}
