package obteza;

import mne.IntField;

public final class SourceLineAttribute extends Attribute {
    public final int t;
    public final IntField lineNumber;
    public final IntField commentReference;

    public SourceLineAttribute (int t ) {
        // toString compares typeId() with t, so fields print only if t is the first id in
        // TypeIds.all(18) with this code.
        super (typeCode ( t ) );
        this.t = t;
        this.lineNumber = new IntField ( false );
        this.commentReference = new IntField ( -1 );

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
