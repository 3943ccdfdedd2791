/*
 * Mod entry point registered under MOD_ID. Constructing it only logs one line, and it holds the
 * mod id and logger that other classes share.
 */
package com.welnerio.sgi;

import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(StructureGenerationImprover.MOD_ID)
public final class StructureGenerationImprover {
    public static final String MOD_ID = "structure_generation_improver";
    public static final Logger LOGGER = LogUtils.getLogger();

    public StructureGenerationImprover() {
        LOGGER.info("Structure Generation Improver loaded");
    }
}
