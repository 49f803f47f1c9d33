package obteza;

import mne.IntField;

public final class SourceLineAttribute extends Attribute {
    public final int id;
    public final IntField lineNumber;
    public final IntField commentReference;

    public SourceLineAttribute (int id ) {
        // toString compares typeId() with id, so fields print only if id is the first id in
        // TypeIds.all(18) with this code.
        super (typeCode ( id ) );
        this.id = id;
        this.lineNumber = new IntField ( false );
        this.commentReference = new IntField ( -1 );

        addChild ( lineNumber );
        addChild ( commentReference );
    }

    @Override
    public final String toString() {
        if (typeId() != id) return super.toString();
        return SourceLineAttribute.class.getSimpleName() + " {" +
                "lineNumber=" + lineNumber +
                ", commentReference=" + commentReference +
                '}';
    }
}
