/*
 * Stands in for a CORBA ORB that refuses all work: each method it overrides throws the unchecked
 * NO_IMPLEMENT system exception and does nothing else. BootstrapConstants.ORB_OVERRIDE_CLASS_NAME
 * holds this class name as a string, so it can be referred to by name. Every throw uses the same
 * message, read from the launcher messages bundle when the class is initialized, plus a fixed
 * minor code and COMPLETED_NO. As a result, all failures look alike to callers. No state is kept,
 * and no call order matters.
 */
package com.ibm.alpine.bootstrap.internal;

import java.applet.Applet;
import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.WrongTransaction;
import org.omg.CORBA.portable.OutputStream;

/**
 * Null implementation of an ORB; every operation throws NO_IMPLEMENT.
 */
public class ORBOverride extends ORB {

    /**
     * Resolved once when the class is initialized. If the bundle lacks this key,
     * ResourceBundle.getString throws MissingResourceException and the class fails to initialize,
     * so the key must stay in LauncherMessages.
     */
    private final static String msg = BootstrapConstants.messages.getString("error.enableIIOPTransport");
    /**
     * Every throw carries the same minor code, so a caller cannot tell from the code which
     * operation failed; only the stack trace shows it.
     */
    private final static int minorcode = 0;

    /**
     * ORB.init(String[], Properties) calls this right after instantiating the ORB class, so
     * creating an ORB of this type fails here, before any other method can be reached.
     */
    @Override
    protected void set_parameters(String[] args, Properties props) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    /**
     * Same as the method above, but reached through ORB.init(Applet, Properties).
     */
    @Override
    protected void set_parameters(Applet app, Properties props) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public TypeCode create_alias_tc(String id, String name, TypeCode original_type) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    /**
     * COMPLETED_NO tells the caller the operation did not run at all, so there is no partial
     * result to undo.
     */
    @Override
    public Any create_any() {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public TypeCode create_array_tc(int length, TypeCode element_type) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public ContextList create_context_list() {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public TypeCode create_enum_tc(String id, String name, String[] members) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public Environment create_environment() {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public ExceptionList create_exception_list() {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public TypeCode create_exception_tc(String id, String name, StructMember[] members) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public TypeCode create_interface_tc(String id, String name) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public NVList create_list(int count) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public NamedValue create_named_value(String name, Any value, int flags) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public OutputStream create_output_stream() {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public TypeCode create_recursive_sequence_tc(int bound, int offset) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public TypeCode create_sequence_tc(int bound, TypeCode element_type) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public TypeCode create_string_tc(int bound) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public TypeCode create_struct_tc(String id, String name, StructMember[] members) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public TypeCode create_union_tc(String id, String name, TypeCode discriminator_type, UnionMember[] members) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public TypeCode create_wstring_tc(int bound) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public Context get_default_context() {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    /**
     * WrongTransaction is declared only to match the inherited signature and is never thrown;
     * callers get the unchecked NO_IMPLEMENT instead.
     */
    @Override
    public Request get_next_response() throws WrongTransaction {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public TypeCode get_primitive_tc(TCKind tcKind) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public String[] list_initial_services() {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public String object_to_string(org.omg.CORBA.Object obj) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    /**
     * Throws rather than returning false, so a polling loop ends with an exception instead of
     * waiting.
     */
    @Override
    public boolean poll_next_response() {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    /**
     * A caller that catches InvalidName for an unknown service will not catch this; the unchecked
     * NO_IMPLEMENT passes through its handler.
     */
    @Override
    public org.omg.CORBA.Object resolve_initial_references(String identifier) throws InvalidName {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public void send_multiple_requests_deferred(Request reqs[]) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    @Override
    public void send_multiple_requests_oneway(Request reqs[]) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

    /**
     * Any stringified reference, valid or not, is rejected the same way, so no object can be
     * obtained from this ORB.
     */
    @Override
    public org.omg.CORBA.Object string_to_object(String s) {throw new NO_IMPLEMENT(msg, minorcode, CompletionStatus.COMPLETED_NO);}

}
