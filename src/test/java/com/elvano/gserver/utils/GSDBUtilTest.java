/*
 * Exercises GSDBUtil's storage of roles and server results on Robolectric's application. Each test
 * nulls the static singleton by reflection and takes a new instance. It then saves roles built by
 * role() for game g1 and user u1 and reads them back; stored() picks one role by op and role id,
 * and ids() turns a list into op/role strings so that contents and order can be compared. In every
 * expected list the role with the larger loginTime, which was also saved later, comes first.
 */
package com.elvano.gserver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSDBServerResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GSDBUtilTest {

    private GSDBUtil db;

    @Before
    public void freshStore() throws Exception {
        // The singleton outlives a test's application; each test starts with a new user's store.
        Field instance = GSDBUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = GSDBUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * modifyTime is set equal to loginTime, so the merge test can check that the two rise
     * together.
     */
    private static GSDBRole role(String op, String server, String roleId, int level, int vip, String name, long loginTime) {
        GSDBRole role = new GSDBRole("g1", op, "u1", server, roleId);
        role.setRoleLevel(level);
        role.setRoleVip(vip);
        role.setRoleName(name);
        role.setLoginTime(loginTime);
        role.setModifyTime(loginTime);
        return role;
    }

    private GSDBRole stored(String op, String roleId) {
        // With the last flag true, the query spans every op of g1 and u1, so a role is found
        // whatever its op.
        for (GSDBRole r : db.queryAllData("g1", null, "u1", true)) {
            if (r.getOpId().equals(op) && r.getRoleId().equals(roleId)) {
                return r;
            }
        }
        return null;
    }

    private static List<String> ids(List<GSDBRole> roles) {
        List<String> ids = new ArrayList<>();
        for (GSDBRole r : roles) {
            ids.add(r.getOpId() + "/" + r.getRoleId());
        }
        return ids;
    }

    @Test
    public void saveStoresNewRolesAndDropsARoleMissingAnId() {
        // An empty server id and a null op each make a role unsavable, so only r1 from this batch
        // is stored.
        GSDBRole noServer = role("o1", "", "r9", 1, 0, "x", 1);
        GSDBRole noOp = role(null, "s1", "r8", 1, 0, "x", 1);
        db.saveOrUpdate(Arrays.asList(role("o1", "s1", "r1", 5, 1, "Ann", 100), noServer, noOp));
        // The flag sets legal: r2, saved with true, is legal, while the list overload leaves r1
        // not legal.
        db.saveOrUpdate(role("o1", "s1", "r2", 7, 0, "Bob", 200), true);

        List<GSDBRole> all = db.queryAllData("g1", "o1", "u1", false);
        assertEquals(Arrays.asList("o1/r2", "o1/r1"), ids(all));
        GSDBRole ann = all.get(1);
        assertEquals("Ann", ann.getRoleName());
        assertEquals(5, ann.getRoleLevel());
        assertEquals(100, ann.getLoginTime());
        assertFalse(ann.isLegal());
        assertTrue(all.get(0).isLegal());
    }

    @Test
    public void mergeKeepsLegalAndRaisesLevelVipAndTimesOnlyUpward() {
        GSDBRole first = role("o1", "s1", "r1", 10, 2, "Ann", 500);
        first.setExtend("{\"a\":1}");
        db.saveOrUpdate(first, true);

        // Level 8 is below 10, vip 1 below 2 and time 400 below 500, so every stored value stays,
        // including the name. A save with legal false does not clear a stored legal true.
        db.saveOrUpdate(role("o1", "s1", "r1", 8, 1, "Low", 400), false);
        GSDBRole r = stored("o1", "r1");
        assertTrue(r.isLegal());
        assertEquals(10, r.getRoleLevel());
        assertEquals(2, r.getRoleVip());
        assertEquals(500, r.getLoginTime());
        assertEquals(500, r.getModifyTime());
        assertEquals("Ann", r.getRoleName());
        assertEquals("{\"a\":1}", r.getExtend());

        // Level 11 and vip 3 raise the numbers and times, and extend is replaced, but the empty
        // name does not overwrite Ann.
        GSDBRole newer = role("o1", "s1", "r1", 11, 3, "", 600);
        newer.setExtend("{\"b\":2}");
        db.saveOrUpdate(newer, false);
        r = stored("o1", "r1");
        assertEquals(11, r.getRoleLevel());
        assertEquals(3, r.getRoleVip());
        assertEquals(600, r.getLoginTime());
        assertEquals(600, r.getModifyTime());
        assertEquals("Ann", r.getRoleName());
        assertEquals("{\"b\":2}", r.getExtend());
        // Still one row: a save with the same op, server and role id updates the existing role in
        // place.
        assertEquals(1, db.queryAllData("g1", "o1", "u1", false).size());
    }

    @Test
    public void mergeTakesTheNameOnlyWhenLevelAndVipBothMatchOrBeatTheStoredOnes() {
        db.saveOrUpdate(role("o1", "s1", "r1", 10, 2, "Ann", 1), false);
        // Level 12 beats 10 but vip 1 is below 2, so only the level rises and the name stays. The
        // next save, with level 12 and vip 2, meets both values, so its name is taken.
        db.saveOrUpdate(role("o1", "s1", "r1", 12, 1, "Higher level", 1), false);
        assertEquals("Ann", stored("o1", "r1").getRoleName());
        assertEquals(12, stored("o1", "r1").getRoleLevel());

        db.saveOrUpdate(role("o1", "s1", "r1", 12, 2, "Same", 1), false);
        assertEquals("Same", stored("o1", "r1").getRoleName());
    }

    @Test
    public void deleteAndClearRemoveRolesButClearKeepsCreatedOnes() {
        db.saveOrUpdate(role("o1", "s1", "r1", 1, 0, "a", 1), false);
        db.saveOrUpdate(role("o1", "s1", "r2", 1, 0, "b", 2), false);
        GSDBRole created = role("o1", "s1", "r3", 1, 0, "c", 3);
        created.setCreated(true);
        db.saveOrUpdate(created, false);
        db.saveOrUpdate(role("o2", "s1", "r4", 1, 0, "d", 4), false);

        // The role to delete is matched by its ids; its other fields are left blank.
        db.deleteRole(role("o1", "s1", "r1", 0, 0, null, 0));
        assertEquals(Arrays.asList("o2/r4", "o1/r3", "o1/r2"), ids(db.queryAllData("g1", null, "u1", true)));

        // Not mixed: only op o1 is compared; r2 is not in the new list and goes, created r3 stays.
        db.clearRoles("g1", "o1", "u1", false, Collections.<GSDBRole>emptyList());
        assertEquals(Arrays.asList("o2/r4", "o1/r3"), ids(db.queryAllData("g1", null, "u1", true)));

        // Mixed with no list: every op's non-created roles go.
        db.clearRoles("g1", "o1", "u1", true, null);
        assertEquals(Collections.singletonList("o1/r3"), ids(db.queryAllData("g1", null, "u1", true)));
    }

    @Test
    public void updateLegalMarksEveryRoleOfTheServerAndQueriesFilterLegalAndUpdated() {
        db.saveOrUpdate(role("o1", "s1", "r1", 1, 0, "a", 1), false);
        db.saveOrUpdate(role("o1", "s1", "r2", 1, 0, "b", 2), false);
        db.saveOrUpdate(role("o1", "s2", "r3", 1, 0, "c", 3), false);
        db.saveOrUpdate(role("o2", "s1", "r4", 1, 0, "d", 4), true);

        // Input that is not JSON, or that names a server with no roles, gives null rather than an
        // empty list.
        assertNull(db.updateLegal("g1", "o1", "u1", "not json"));
        assertNull(db.updateLegal("g1", "o1", "u1", "{\"server_id\":\"s9\"}"));
        // Only o1's roles on s1, r1 and r2, are marked; r3 on s2 and r4 of op o2 are not.
        List<GSDBRole> updated = db.updateLegal("g1", "o1", "u1", "{\"server_id\":\"s1\"}");
        assertEquals(2, updated.size());

        assertEquals(Arrays.asList("o1/r2", "o1/r1"), ids(db.queryLegalData("g1", "o1", "u1", false)));
        // r4 was saved legal, so the query spanning all ops includes it as well.
        assertEquals(Arrays.asList("o2/r4", "o1/r2", "o1/r1"), ids(db.queryLegalData("g1", "o1", "u1", true)));

        db.saveUpdated(Arrays.asList(role("o1", "s1", "r1", 0, 0, null, 0), role("o1", "s2", "r3", 0, 0, null, 0)), true);
        // r2 is the one o1 role that was not passed to saveUpdated, and it is the only one
        // returned.
        assertEquals(Collections.singletonList("o1/r2"), ids(db.queryUpdateData("g1", "o1")));
    }

    @Test
    public void loginTimeUpdatesOnlyAKnownRole() {
        db.saveOrUpdate(role("o1", "s1", "r1", 1, 0, "a", 100), false);
        // 50 is earlier than the stored 100 yet is still written, unlike a merge, which only
        // raises times; the unknown r7 creates no row.
        db.saveLoginTime("g1", "o1", "u1", "s1", "r1", 50);
        db.saveLoginTime("g1", "o1", "u1", "s1", "r7", 70);
        assertEquals(50, stored("o1", "r1").getLoginTime());
        assertEquals(Collections.singletonList("o1/r1"), ids(db.queryAllData("g1", "o1", "u1", false)));
    }

    @Test
    public void serverResultsAreSavedFoundByMd5ReplacedAndDeleted() {
        db.saveOrUpdateServerResult(new GSDBServerResult("md5a", "[1]"), null);
        db.saveOrUpdateServerResult(new GSDBServerResult("md5b", "[2]"), null);
        // The same md5 replaces the stored result instead of adding a second row.
        db.saveOrUpdateServerResult(new GSDBServerResult("md5a", "[3]"), null);
        assertEquals("[3]", db.queryServerResult("md5a").getResult());
        assertEquals("[2]", db.queryServerResult("md5b").getResult());

        // Deletes the object that was found; the entry under md5b is untouched.
        db.deleteServerResult(db.queryServerResult("md5a"));
        assertNull(db.queryServerResult("md5a"));
        assertEquals("[2]", db.queryServerResult("md5b").getResult());
    }
}
