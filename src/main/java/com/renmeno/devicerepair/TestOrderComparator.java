/*
 * Orders RepairTest objects by result in TestResult declaration order, so failures come before OK
 * and not-run results, and by name within the same result.
 */
package com.renmeno.devicerepair;

import java.util.Comparator;

final class TestOrderComparator implements Comparator<Object>
{
    final RepairManager manager;
    
    TestOrderComparator(final RepairManager manager) {
        super();
        this.manager = manager;
    }
    
    @Override
    public final int compare(final Object o, final Object o2) {
        final RepairTest repairTest = (RepairTest)o;
        final RepairTest repairTest2 = (RepairTest)o2;
        if (repairTest.getResult() == repairTest2.getResult()) {
            // Names must be set, as a null name on the first test throws here; RepairManager sets
            // them all at registration.
            return repairTest.getName().compareTo(repairTest2.getName());
        }
        return repairTest.getResult().compareTo(repairTest2.getResult());
    }
}
