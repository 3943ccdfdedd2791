/*
 * Lets code read a template structure piece's template name by casting the piece to this mixin
 * interface.
 */
package com.welnerio.sgi.mixin;

import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@link TemplateStructurePiece}'s protected {@code templateName}.
 */
@Mixin(TemplateStructurePiece.class)
public interface TemplateStructurePieceAccessor {
  /**
   * Mixin generates this getter, which returns the piece's templateName field value.
   */
  @Accessor("templateName")
  String sgi$getTemplateName();
}
