/*
 * Receives the built protobuf file descriptor, stores it in TcpMessages.fileDescriptor and returns
 * null, so no extension registry is supplied.
 */
package app.net.tcp;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;

public final class DescriptorAssigner implements Descriptors.FileDescriptor.InternalDescriptorAssigner {
    @Override
    public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
        TcpMessages.fileDescriptor = root;
        return null;
    }
}
