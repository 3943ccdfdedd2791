/*
 * Checks the id matcher behind the config lists: plain ids, namespace patterns, the * wildcard,
 * and #tag entries, which match only through a structure holder. It also checks which invalid or
 * blank entries are kept and which are dropped.
 */
package com.welnerio.sgi.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welnerio.sgi.config.StructureConfigManager.IdMatcher;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.junit.jupiter.api.Test;

class IdMatcherTest {
    static final ResourceLocation SHIP = new ResourceLocation("mymod", "ship");
    /**
     * Lambda holder that is in tag mymod:ships and no other; whole TagKeys are compared, so the
     * structure registry key must match as well as the location.
     */
    static final Holder<Structure> IN_SHIPS_TAG =
            tag -> tag.equals(TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("mymod", "ships")));

    @Test
    void matchesIdsNamespacesWildcardAndTagsThroughAHolder() {
        // Spaces around an entry are expected to be ignored.
        assertTrue(IdMatcher.compile(List.of(" mymod:ship ")).matchesId(SHIP));
        // mymod.* is expected to match mymod:ship, while other.* below is not.
        assertTrue(IdMatcher.compile(List.of("mymod.*")).matchesId(SHIP));
        assertFalse(IdMatcher.compile(List.of("other.*", "mymod:boat")).matchesId(SHIP));
        assertTrue(IdMatcher.compile(List.of("*")).matchesId(SHIP));

        IdMatcher tags = IdMatcher.compile(List.of("#mymod:ships"));
        assertTrue(tags.matches(SHIP, IN_SHIPS_TAG));
        // Without a holder, no tag entry can match.
        assertFalse(tags.matches(SHIP, null));
        // matchesId is expected to skip tag entries, so this tag-only matcher rejects the id.
        assertFalse(tags.matchesId(SHIP));
        assertFalse(IdMatcher.compile(List.of("#mymod:boats")).matches(SHIP, IN_SHIPS_TAG));
    }

    @Test
    void invalidEntriesCountInRawButMatchNothing() {
        // Arrays.asList is used because List.of rejects null elements.
        IdMatcher matcher = IdMatcher.compile(java.util.Arrays.asList("Bad Id", "#Bad:Tag", "", null));
        // Blank and null entries drop out; malformed ones stay in raw, so the matcher is not empty
        // even though it matches nothing.
        assertEquals(List.of("Bad Id", "#Bad:Tag"), matcher.raw());
        assertFalse(matcher.isEmpty());
        assertFalse(matcher.matches(SHIP, IN_SHIPS_TAG));
        // new ResourceLocation checks no characters here, so an invalid id can be built; even a
        // holder that is in every tag matches none of the invalid entries.
        assertFalse(matcher.matches(new ResourceLocation("minecraft", "bad id"), tag -> true));
    }
}
