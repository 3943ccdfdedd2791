// Stand-in for Minecraft 1.20.1 / Forge 47 (the host); not part of the mod jar.
// In the game, Mixin makes this class implement TemplateStructurePieceAccessor when it loads; no
// mixin runtime runs here, so it implements the interface itself.
package net.minecraft.world.level.levelgen.structure;

import com.welnerio.sgi.mixin.TemplateStructurePieceAccessor;

public abstract class TemplateStructurePiece extends StructurePiece implements TemplateStructurePieceAccessor {
    protected final String templateName;

    protected TemplateStructurePiece(BoundingBox boundingBox, String templateName) {
        super(boundingBox);
        this.templateName = templateName;
    }

    @Override
    public String sgi$getTemplateName() {
        return templateName;
    }
}
