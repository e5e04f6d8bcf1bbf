package com.bravivex.cloud.database.types;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;
import org.hibernate.usertype.CompositeUserType;

/**
 * Maps ImageData onto four columns for Hibernate as a composite user type: filename, MIME type and
 * hash as strings, and length as a long. Property index 0 to 3 means the same field in the name,
 * type, getter and setter methods and in the column order of nullSafeGet and nullSafeSet, so all
 * of them must change together. Values are treated as immutable, so copying, caching and merging
 * pass the same instance through.
 */
public class ImageDataType implements CompositeUserType
{
    @Override
    public Class returnedClass() {
        return ImageData.class;
    }

    @Override
    public String[] getPropertyNames() {
        return new String[]{"imageFilename", "imageMimeType", "imageHash", "imageLength"};
    }

    @Override
    public Type[] getPropertyTypes() {
        return new Type[]{StringType.INSTANCE, StringType.INSTANCE, StringType.INSTANCE, LongType.INSTANCE};
    }

    @Override
    public Object getPropertyValue(Object component, int property) throws HibernateException {
        ImageData imgData = (ImageData)component;
        // Index 3 returns the long autoboxed to Long, matching LongType in getPropertyTypes.
        switch(property) {
            case 0: return imgData.getFilename();
            case 1: return imgData.getMimeType();
            case 2: return imgData.getHash();
            case 3: return imgData.getLength();
            default: throw new IllegalArgumentException("unexpected component property index: " + property);
        }
    }

    @Override
    public void setPropertyValue(Object component, int property, Object setValue) throws HibernateException {
        ImageData imgData = (ImageData)component;
        switch(property) {
            case 0: imgData.setFilename((String)setValue); break;
            case 1: imgData.setMimeType((String)setValue); break;
            case 2: imgData.setHash((String)setValue); break;
            case 3: imgData.setLength((Long)setValue); break;
            default: throw new IllegalArgumentException("unexpected component property index: " + property);
        }
    }

    @Override
    public Object nullSafeGet(
            ResultSet resultSet,
            String[] names,
            SessionImplementor session,
            Object owner
    ) throws HibernateException, SQLException {
        String filename = resultSet.getString(names[0]);
        String mimeType = resultSet.getString(names[1]);
        String hash = resultSet.getString(names[2]);
        // getLong yields 0 for SQL NULL, so wasNull must be checked right after it to tell a
        // stored 0 from a missing length.
        long length = resultSet.getLong(names[3]);
        boolean hasLength = !resultSet.wasNull();
        // A row with any of the four columns NULL maps to a null ImageData; e.g. a filename, type
        // and hash with a NULL length still gives null.
        if(filename != null && mimeType != null && hash != null && hasLength) {
            return ImageData.builder()
                    .filename(filename)
                    .mimeType(mimeType)
                    .hash(hash)
                    .length(length)
                    .build();
        }
        return null;
    }

    @Override
    public void nullSafeSet(
            PreparedStatement st,
            Object value,
            int index,
            SessionImplementor session
    ) throws HibernateException, SQLException {
        // A null value clears all four consecutive parameters starting at index, keeping them
        // aligned with the columns.
        if (null == value) {
            st.setObject(index, null);
            st.setObject(index + 1, null);
            st.setObject(index + 2, null);
            st.setObject(index + 3, null);
        } else {
            ImageData imgData = (ImageData) value;
            // Parameters index to index+3 follow property order 0 to 3.
            st.setString(index, imgData.getFilename());
            st.setString(index + 1, imgData.getMimeType());
            st.setString(index + 2, imgData.getHash());
            st.setLong(index + 3, imgData.getLength());
        }
    }

    @Override
    public Serializable disassemble(Object value, SessionImplementor session) throws HibernateException {
        return (Serializable)value;
    }

    @Override
    public Object assemble(Serializable cached, SessionImplementor sessionImplementor, Object owner) throws HibernateException {
        return cached;
    }

    @Override
    public Object replace(Object original, Object target, SessionImplementor session, Object owner) throws HibernateException {
        // Because the type is immutable, a merge keeps the original instance instead of copying
        // into target.
        return original;
    }

    @Override
    public boolean equals(Object first, Object second) throws HibernateException {
        // Objects.equals handles nulls; ImageData defines no equals, so two values count as equal
        // only when they are the same instance.
        return Objects.equals(first, second);
    }

    @Override
    public int hashCode(Object value) throws HibernateException {
        return value.hashCode();
    }

    @Override
    public boolean isMutable() {
        // Marking values immutable lets deepCopy return them unchanged.
        return false;
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        return value;
    }
}
