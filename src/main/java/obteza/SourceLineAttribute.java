package obteza;

import News.ChunkTypes;

import mne.IntItem;

public final class SourceLineAttribute extends Attribute {
    public final int t;
    public final IntItem lineNumber;
    public final IntItem commentReference;

    public SourceLineAttribute (int t ) {
        // toString compares typeId() with t, so fields print only if t is the first id in
        // TypeIds.all(18) with this code.
        super (ChunkTypes.typeCode ( t ) );
        this.t = t;
        this.lineNumber = new IntItem ( false );
        this.commentReference = new IntItem ( -1 );

        addChild ( lineNumber );
        addChild ( commentReference );
    }

    @Override
    public final String toString() {
        if (typeId() != t) return super.toString();
        return SourceLineAttribute.class.getSimpleName() + " {" +
                "lineNumber=" + lineNumber +
                ", commentReference=" + commentReference +
                '}';
    }
}
