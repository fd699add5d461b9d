/*
 * Checks that GsonUtils.toList turns a JSON array into a list of the given bean class, one element
 * per object, with fields filled from the matching keys.
 */
package com.prinodor.gnms.fuction.utils;

import static org.junit.Assert.assertEquals;

import com.elvano.push.bcore.entity.PenetrateActionEntity;

import java.util.List;

import org.junit.Test;

public class GsonUtilsTest {

    @Test
    public void toListGivesInstancesOfTheBeanClass() {
        // The element class is passed explicitly, so getUrl and getType run on real
        // PenetrateActionEntity objects; generic maps would fail with a ClassCastException.
        List<PenetrateActionEntity> actions = GsonUtils.toList(
                "[{\"type\":\"web\",\"url\":\"https://a.example\"},{\"type\":\"app\"}]", PenetrateActionEntity.class);
        assertEquals(2, actions.size());
        assertEquals("https://a.example", actions.get(0).getUrl());
        assertEquals("app", actions.get(1).getType());
    }
}
