/*
 * A mutable bean for one row of stored source content: two key fields, descriptive fields
 * recording where the content came from and when it was imported, and the raw content bytes. The
 * @Id annotations on the member_type and metadatasrc_key fields, repeated on their getters, make
 * those two the composite key; their setters carry no annotation. The content array is stored and
 * returned by reference, so a caller that changes the array after a set or get also changes this
 * bean's content.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2;

import com.ibm.pdq.annotation.Id;

import java.sql.Timestamp;

/**
 * Database table mapped to a Java class.
 */
public class MetadataSourceContent {

    // key = member_type + metadatasrc_key
    @Id
    protected String member_type;
    @Id
    protected Integer metadatasrc_key;

    protected String source;
    protected String sourcefile;
    protected Timestamp import_time;
    /**
     * content_length is assigned on its own and is never derived from content.length in this
     * class.
     */
    protected Integer content_length;
    protected String version;
    protected byte[] content;

    /**
     * Leaves every field null, including both key fields, until the setters fill them.
     */
    public MetadataSourceContent() {
    }

    /**
     * Parameters come grouped as key, descriptive values, then content, and are assigned without
     * validation.
     */
    public MetadataSourceContent(
            String member_type,
            Integer metadatasrc_key,

            String source,
            String sourcefile,
            Timestamp import_time,
            Integer content_length,
            String version,

            byte[] content) {

        this.member_type = member_type;
        this.metadatasrc_key = metadatasrc_key;

        this.source = source;
        this.sourcefile = sourcefile;
        this.import_time = import_time;
        this.content_length = content_length;
        this.version = version;

        this.content = content;
    }

    @Id
    public String getMember_type() {
        return member_type;
    }

    public void setMember_type(String member_type) {
        this.member_type = member_type;
    }

    @Id
    public Integer getMetadatasrc_key() {
        return this.metadatasrc_key;
    }

    public void setMetadatasrc_key(Integer metadatasrc_key) {
        this.metadatasrc_key = metadatasrc_key;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourcefile() {
        return this.sourcefile;
    }

    public void setSourcefile(String sourcefile) {
        this.sourcefile = sourcefile;
    }

    public Timestamp getImport_time() {
        return this.import_time;
    }

    public void setImport_time(Timestamp import_time) {
        this.import_time = import_time;
    }

    public Integer getContent_length() {
        return this.content_length;
    }

    public void setContent_length(Integer content_length) {
        this.content_length = content_length;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public byte[] getContent() {
        return this.content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
