package kd.bos.filter.mcontrol;

import kd.bos.filter.FilterColumn;

/**
 * A date filter column of a mobile list; like every mobile column it takes no default values from
 * the rows the client sends.
 */
public class MobCommonDateFilterColumn extends FilterColumn {
}
