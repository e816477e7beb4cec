package server;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.signature.Signature;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;

/*
 * The SSH server that SSHTunnelService connects to: org.apache.sshd's server (sshd-core) on 127.0.0.1,
 * offering what ganymed-ssh2 262 speaks (diffie-hellman group14 / group-exchange / group1 with SHA-1,
 * an ssh-rsa host key), the password of USER, and local port forwarding (to the relay stand-in).
 * Run by hand: java server.SshStandIn [port] (default 2222).
 */
public class SshStandIn
{
	public static final String USER = "user";
	public static final String PASSWORD = "secret";

	private static SshServer shared;

	/** One server per JVM on a free port, so its host key stays the same for every test. */
	public static synchronized SshServer shared() throws IOException
	{
		if (shared == null)
			shared = start(0);
		return shared;
	}

	public static SshServer start(int port) throws IOException
	{
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost(RelayServer.HOST);
		sshd.setPort(port);
		sshd.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
				Arrays.asList(BuiltinDHFactories.dhg14, BuiltinDHFactories.dhgex, BuiltinDHFactories.dhg1), ServerBuilder.DH2KEX));
		sshd.setSignatureFactories(Collections.<NamedFactory<Signature>>singletonList(BuiltinSignatures.rsa));
		SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider();
		hostKey.setAlgorithm("RSA");
		sshd.setKeyPairProvider(hostKey);
		sshd.setPasswordAuthenticator(new PasswordAuthenticator()
		{
			public boolean authenticate(String user, String password, ServerSession session)
			{
				return USER.equals(user) && PASSWORD.equals(password);
			}
		});
		sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		sshd.start();
		return sshd;
	}

	public static void main(String[] args) throws Exception
	{
		SshServer sshd = start(args.length > 0 ? Integer.parseInt(args[0]) : 2222);
		System.out.println("SSH stand-in on " + RelayServer.HOST + ":" + sshd.getPort() + ", user " + USER + ", password " + PASSWORD);
		Thread.currentThread().join();
	}
}
