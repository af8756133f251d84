/*
 * Value object carrying a content string with display attributes: priority, description, phone,
 * underline text, position, and the editable and multi flags. Equality and hashing use only
 * content, description and editable, so replies that differ only in priority, phone, underline,
 * position or multi collapse into one in a HashSet.
 */
package com.valvario;

public class Reply {
    private String content;
    /**
     * Unlike the other fields, it has no default and stays null until set.
     */
    private Integer priority;   //优先级
    /**
     * The defaults are an empty description, phone "0", an empty underline and position -1, so
     * these fields are non-null until a setter passes null.
     */
    private String description = "";
    private String phone = "0";
    private String underline = "";
    private Integer position = -1;
    public boolean editable;
    /**
     * It has a setter but no getter, so it is read through the public field.
     */
    public boolean multi = false;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUnderline() {
        return underline;
    }

    public void setUnderline(String underline) {
        this.underline = underline;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Reply reply = (Reply)o;

        if (editable != reply.editable) return false;
        if (content != null ? !content.equals( reply.content) : reply.content != null) return false;
        return description != null ? description.equals( reply.description) : reply.description == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals. For example, null content, an empty description
        // and editable true give 0, then 0, then 31*0+1 = 1.
        int result = content != null ? content.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (editable ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // desc and pos in the output are description and position.
        return "Reply{" +
                "content='" + content + '\'' +
                ", priority=" + priority +
                ", desc='" + description + '\'' +
                ", phone='" + phone + '\'' +
                ", underline='" + underline + '\'' +
                ", pos=" + position +
                ", editable=" + editable +
                ", isMulti=" + multi +
                '}';
    }
}
