package com.pelsaria.gpaslib;

import com.pelsaria.gpaslib.common.ByteFormatter;

/**
 * GpasApduCommand
 * 
 * To use to transmit APDU command, this class describe APDU command.
 * 
 * */
public class GpasApduCommand
{

    /**
     * CLA_POSITION
     * 
     *  Position of CLA
     */
    public static final int CLA_POSITION = 0;
    
    /**
     * INS_POSITION
     * 
     * Position of INS
     */
    public static final int INS_POSITION = 1;
    
    /**
     * P1_POSITION
     * 
     * Position of P1
     */
    public static final int P1_POSITION = 2;

    /**
     * P2_POSITION
     * 
     * Position of P2
     */
    public static final int P2_POSITION = 3;
    
    /**
     * LC_POSITION
     * 
     * Position of LC
     */
    public static final int LC_POSITION = 4;

    /**
     * command
     * 
     * The transmission APDU command.
     */
    private byte[] command;

    /**
     * cla
     * 
     * Command class bytes.
     */
    private byte        cla;

    /**
     * ins
     * 
     * Instruction bytes.
     */
    private byte        ins;

    /**
     * p1
     * 
     * Parameter 1 byte.
     */
    private byte        p1;

    /**
     * p2
     * 
     * Parameter 2 byte.
     */
    private byte        p2;

    /**
     * commandParam
     * 
     * Command parameter.
     */
    private byte[] commandParam;

    /**
     * GpasApduCommand constructor
     * 
     * @param cla Command class bytes
     * @param ins Instruction bytes
     * @param p1 Parameter1 byte
     * @param p2 Parameter2 byte
     * @param commandParam Command parameter
     */
    public GpasApduCommand(byte cla, byte ins, byte p1, byte p2,
            byte[] commandParam) {
        command = null; // Don't know this value because depend on commandParam.
        this.commandParam = null; // Don't know this value because must confirm commandParam.
        
        // Set values
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;

        // Copy to prevent mutable
        if (commandParam != null) {
            // The clone keeps later changes to the caller's array out of this command. A null
            // parameter is treated as empty.
            this.commandParam = commandParam.clone();
        }else{
            this.commandParam = new byte[0];
        }

        // Set command field
        int commandParamLength = this.commandParam.length;
        // Layout is CLA INS P1 P2, then commandParam copied verbatim. No length byte is added, so
        // commandParam starts at LC_POSITION and must carry Lc itself. For example, a 5-byte
        // commandParam gives a 9-byte command.
        command = new byte[4 + commandParamLength]; //Class byte + Instruction byte + Parameter 1 byte + Parameter 2 byte

        // Class byte set.
        command[CLA_POSITION] = this.cla;
        command[INS_POSITION] = this.ins;
        command[P1_POSITION] = this.p1;
        command[P2_POSITION] = this.p2;

        // Set command parameter
        System.arraycopy(this.commandParam, 0, command, LC_POSITION, commandParamLength);
    }
    
    /**
     * getCommand
     * 
     * Return the command bytes for sending APDU;
     * 
     * @return Command bytes
     */
    public byte[] getCommand()
    {
        // Returns the array held by this object, the same one setP1 and setP2 write into.
        return command;
    }
    
    /**
     * setP1
     * 
     * Set the parameter 1 byte.
     * 
     * @param parameter1 the parameter1
     */
    public void setP1(byte parameter1)
    {
        this.p1 = parameter1;
        // Both the field and command[2] are updated, so toString and the transmitted bytes stay in
        // step.
        command[GpasApduCommand.P1_POSITION] = parameter1;
    }
    
    /**
     * setP2
     * 
     * Set the parameter 2 byte.
     * 
     * @param parameter2 the parameter2
     */
    public void setP2(byte parameter2)
    {
        this.p2 = parameter2;
        command[GpasApduCommand.P2_POSITION] = parameter2;
    }

    
    /**
     * toString()
     * 
     * @return the string of this instance.
     */
    @Override
    public String toString() {
        StringBuffer logString = new StringBuffer();
        logString.append("GpasApduCommand{");
        logString.append("CLA=" + ByteFormatter.format(cla) + ",");
        logString.append("INS=" + ByteFormatter.format(ins) + ",");
        logString.append("P1=" + ByteFormatter.format(p1) + ",");
        logString.append("P2=" + ByteFormatter.format(p2) + ",");
        logString.append("commandParam=" + ByteFormatter.format(commandParam) + ",");
        logString.append("command=" + ByteFormatter.format(command) + "}");

        return logString.toString();
    }
}
