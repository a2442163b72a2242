package main;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Represents a file system implemented above the J2ME Record store.
 * Allows to list, read, create and delete files from RMS
 */
public class FileSystem {

    private int FIRST_FILE_PART_INDEX = 0;
    private static final int RECORD_ID = 1;//only one record for part
    private static final String ID_SEPARATOR = "@";
    private String[] rsList; //list of Record Stores
    private final static int OVERHEAD_GAP = 1024; //1KB is the over-head for the structure
    private int RSSize; //size of one Records

    /**
     * Default constructor
     */
    public FileSystem() {
        RSSize = 100 * 1024; //100KB is the default size of Records
        updateRSList();

        //To find out the real record store size, a temporary recordstore is created
        //and its getSizeAvailable() is used
        RecordStore rs = null;
        try {
            String sizeCheckerName = "@@_SIZE_CHECK_@@";
            rs = RecordStore.openRecordStore(sizeCheckerName, true);
            RSSize=rs.getSizeAvailable();
            rs.closeRecordStore();
            RecordStore.deleteRecordStore(sizeCheckerName);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gets the list of Record Stores that represent the file system (file representation on RMS)
     * @return The list of file names as strings
     */
    public String[] list() {
        //filters out the file parts with the ending index of the first part of whole set.

        Vector fList = new Vector();
        for (int i = 0; i < rsList.length; i++) {
            if (rsList[i].endsWith(ID_SEPARATOR + FIRST_FILE_PART_INDEX)) {
                int pos = rsList[i].indexOf(ID_SEPARATOR);
                String name = rsList[i].substring(0, pos);
                fList.addElement(name);
            }
        }

        String[] lista = new String[fList.size()];
        fList.copyInto(lista);
        return lista;
    }

    /**
     * Gets the file contents
     * @param name - Name of the file
     * @return Byte stream with the file contents
     */
    public byte[] get(String name) {
        name = applyNameRestrictions(name);

        RecordStore rs = null;
        try {
            String[] sPartes = getFileParts(name);

            int size = 0;
            //get the file size
            for (int i = 0; i < sPartes.length; i++) {
                rs = RecordStore.openRecordStore(sPartes[i], false);
                size += rs.getRecordSize(RECORD_ID);
                rs.closeRecordStore();
            }

            byte[] file = new byte[size];
            //get the file content
            int offset=0;
            for (int i = 0; i < sPartes.length; i++) {
                rs = RecordStore.openRecordStore(sPartes[i], false);
                rs.getRecord(RECORD_ID, file, offset);
                offset+=rs.getRecordSize(RECORD_ID);
                rs.closeRecordStore();
            }
            return file;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException ex1) {
            }
        }


        return new byte[0];
    }

    /**
     * Deletes the file.
     * @param name - Name of the file to be deleted.
     */
    public void delete(String name) {
        name = applyNameRestrictions(name);

        String[] sPartes = getFileParts(name);
        for (int i = 0; i < sPartes.length; i++) {
            try {
                RecordStore.deleteRecordStore(sPartes[i]);
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }

        updateRSList();
    }

    /**
     * Creates a file with the given name and the given contents. If the file already exists then it is overwritten.
     * If the write fails, its parts are removed and the old contents are written back.
     * @param name - The filename.
     * @param data - The contents of the file as a byte array.
     * @return Returns true if the file was written; false otherwise.
     */
    public boolean create(String name, byte[] data) {
        name = applyNameRestrictions(name);
        byte[] old = get(name);

        //check if we need to rewrite
        delete(name);

        RecordStore rs = null;
        try {
            int dataPerRecord = RSSize - OVERHEAD_GAP;
            int dataLeft = data.length;
            int i = 0;
            while (dataLeft > 0) {
                rs = RecordStore.openRecordStore(name + ID_SEPARATOR + (i + FIRST_FILE_PART_INDEX), true);
                rs.addRecord(data, i * dataPerRecord, Math.min(dataLeft, dataPerRecord)); //adds one part of the file
                dataLeft = dataLeft - dataPerRecord;
                rs.closeRecordStore();
                rs = null;
                i++;
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException ex1) {
            }
            updateRSList();
            delete(name);
            if (old.length > 0 && !exists(name)) {
                create(name, old);
            }
            return false;
        }

        updateRSList();
        return true;
    }

    /**
     * Checks if a file with the given name exists in the file system.
     * @param name - The filename to check.
     * @return Returns true if the file exists; false otherwise.
     */
    public boolean exists(String name) {
        name = applyNameRestrictions(name);
        return getFileParts(name).length > 0;
    }

    /**
     * Updates the list of current File Parts that represents what's in the file system
     * File Parts are divided per Records
     */
    private void updateRSList() {
        rsList = RecordStore.listRecordStores();
        if (rsList == null) {
            rsList = new String[0];
        }
    }

    //sorts the list
    private void sort(String[] s) {
        for (int i = 0; i < s.length; i++) {
            for (int j = i + 1; j < s.length; j++) {
                if (s[i].length() > s[j].length() || (s[i].length() == s[j].length() && s[i].compareTo(s[j]) > 0)) {
                    String temp = s[i];
                    s[i] = s[j];
                    s[j] = temp;
                }
            }
        }
    }

    /**
     * @param name - The filaname
     * @return Returns all fileparts of the filename
     */
    private String[] getFileParts(String name) {
        name = applyNameRestrictions(name);

        Vector partes = new Vector();
        String s = name + ID_SEPARATOR;
        for (int i = 0; i < rsList.length; i++) {
            if (rsList[i].startsWith(s)) {
                partes.addElement(rsList[i]);
            }
        }
        String[] sPartes = new String[partes.size()];
        partes.copyInto(sPartes);

        sort(sPartes);

        return sPartes;
    }

    /**
     * Sizes up the name to be valid in the file system
     * @param name - Filename
     * @return Reduced filename.
     */
    private String applyNameRestrictions(String name) {
        //removes path
        int pos = name.lastIndexOf('/');
        if (pos != -1 && pos != name.length() - 1) {
            name = name.substring(pos + 1);
        }

        //keeps only the last 28 chars of the name
        if (name.length() > 28) {
            name = name.substring(name.length() - 28);
        }
        return name;
    }
}
