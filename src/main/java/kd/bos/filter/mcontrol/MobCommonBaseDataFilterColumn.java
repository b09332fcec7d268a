package kd.bos.filter.mcontrol;

import kd.bos.filter.FilterColumn;

/**
 * A base data filter column of a mobile list; like every mobile column it takes no default values
 * from the rows the client sends.
 */
public class MobCommonBaseDataFilterColumn extends FilterColumn {
}
