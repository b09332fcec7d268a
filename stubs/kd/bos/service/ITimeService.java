// Stand-in of the host framework (plain, in memory): the page's time service (a type only here).
package kd.bos.service;

public interface ITimeService {
}
