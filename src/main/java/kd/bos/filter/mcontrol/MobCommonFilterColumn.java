package kd.bos.filter.mcontrol;

import kd.bos.filter.FilterColumn;

/**
 * A common filter column of a mobile list. Mobile columns keep the rows the client sends but take
 * no default values from them.
 */
public class MobCommonFilterColumn extends FilterColumn {
}
