package com.ibm.pdq.cmx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class provides serialization services to convert between object and byte arrays
 */
public class Serializer
{

    /**
     * Private, so the class is used only through its static methods.
     */
    private Serializer()
    {
    }

    /**
     * Serializes a DataSource descriptor to a byte array.
     * @param datasourceDescriptor The DataSource object to convert.
     * @return  the serialized byte array.
     */
    public static byte[] toBytes(ClientDescriptor.DataSource datasourceDescriptor) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bos);
        os.writeObject(datasourceDescriptor);
        return bos.toByteArray();
    }

    /**
     * Serializes a Driver descriptor to a byte array.
     * @param driverDescriptor The Driver object to convert.
     * @return  the serialized byte array.
     */
    public static byte[] toBytes(ClientDescriptor.Driver driverDescriptor) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bos);
        os.writeObject(driverDescriptor);
        return bos.toByteArray();
    }

    /**
     *Converts a byte array into a DataSource object
     *@param bytes The byte array to convert
     *@return The DataSource object.
     */
    public static ClientDescriptor.DataSource getDataSourceDescriptorFromBytes(byte[] bytes) throws IOException, ClassNotFoundException
    {
        // The bytes must hold a DataSource descriptor written by toBytes. Any other object fails
        // the cast with ClassCastException. An empty array fails with an IOException when the
        // stream header is read. Only the first object in the array is read.
        ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
        ObjectInputStream os = new ObjectInputStream(bin);
        return (ClientDescriptor.DataSource) os.readObject();
    }

    /**
     *Converts a byte array into a Driver object
     *@param bytes The byte array to convert
     *@return The Driver object.
     */
    public static ClientDescriptor.Driver getDriverDescriptorFromBytes(byte[] bytes) throws IOException, ClassNotFoundException
    {
        // Same rules as for the DataSource descriptor, but the first object must be a Driver
        // descriptor.
        ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
        ObjectInputStream os = new ObjectInputStream(bin);
        return (ClientDescriptor.Driver) os.readObject();
    }

}
