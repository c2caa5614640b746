package teltera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valhalanetworks.security.ValhalaObfuscator;
import com.valhalanetworks.utils.environment.EnvironmentUtils;
import com.valhalanetworks.utils.exception.UtilsException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 *
 * Class: TelteRaTest
 *
 * Package: teltera
 *
 * Description:
 *
 * Runs TelteRa as its user does, as a child java process in a temporary
 * folder, and checks its output, files and exit code.
 *
 */
public class TelteRaTest {

    /**
     * Console mode is expected to print these markers around an encrypted block.
     */
    private static final String BEGIN = "----- Begin Encrypted Text -----";
    private static final String END = "----- End Encrypted Text -----";

    /**
     * Each test gets a fresh folder that is deleted afterwards, so exact file counts can be
     * asserted.
     */
    @Rule
    public TemporaryFolder Folder = new TemporaryFolder();

    /**
     * The exit code and the output, standard error included, of one run
     */
    private static class Result {

        int Code;
        String Output;
    }

    /**
     * Standard error is merged into the output so error messages can be asserted. The input is
     * written and the stream closed first, so the child sees end of input. The output is read in
     * full before waitFor, so the child is not blocked on a full pipe.
     */
    private Result Pipe(String Input, String... Args) throws Exception {

        List<String> Command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "teltera.TelteRa"));
        Command.addAll(Arrays.asList(Args));
        Process Child = new ProcessBuilder(Command).directory(Folder.getRoot()).redirectErrorStream(true).start();
        Child.getOutputStream().write(Input.getBytes(StandardCharsets.UTF_8));
        Child.getOutputStream().close();
        Result R = new Result();
        R.Output = new String(Child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        R.Code = Child.waitFor();
        return R;
    }

    private Result Run(String... Args) throws Exception {

        return Pipe("", Args);
    }

    private void assertCode(int Code, String... Args) throws Exception {

        Result R = Run(Args);
        // The failure message holds the arguments and the child's output.
        assertEquals(String.join(" ", Args) + "\n" + R.Output, Code, R.Code);
    }

    /**
     * Encrypt notes.bin by its relative name, then dencrypt it with the
     * original moved away
     */
    private void fileRoundTrip(String Extension, String... Algorithm) throws Exception {

        byte[] Data = new byte[100000];
        // The fixed seed gives the same content every run, and 100000 bytes span more than one
        // FileCipher buffer.
        new Random(7).nextBytes(Data);
        Path Notes = Folder.getRoot().toPath().resolve("notes.bin");
        Files.write(Notes, Data);
        List<String> Args = new ArrayList<>(Arrays.asList(Algorithm));
        // The relative name is resolved in the child's working directory, and the reported name is
        // the absolute path plus the extension.
        Args.addAll(Arrays.asList("-e", "-p", "secret", "-f", "notes.bin"));
        Result R = Run(Args.toArray(new String[0]));
        assertEquals(R.Output, 0, R.Code);
        assertTrue(R.Output, R.Output.contains("Encrypted File: " + Notes + Extension));
        Path Encrypted = Folder.getRoot().toPath().resolve("notes.bin" + Extension);
        assertFalse(Arrays.equals(Data, Files.readAllBytes(Encrypted)));
        // With the original deleted, the decrypt must rebuild it from the encrypted file alone.
        Files.delete(Notes);

        // Example: with -aes the list is -aes, -e, -p, secret, -f, notes.bin, so index 1 holds -e
        // and the last index holds the file name; with -b 4, -e sits at index 2.
        Args.set(Algorithm.length, "-d");
        Args.set(Args.size() - 1, "notes.bin" + Extension);
        R = Run(Args.toArray(new String[0]));
        assertEquals(R.Output, 0, R.Code);
        assertArrayEquals(Data, Files.readAllBytes(Notes));
        // Decrypting leaves the encrypted file in place.
        assertTrue(Files.exists(Encrypted));
    }

    @Test
    public void helpAndVersion() throws Exception {

        Result R = Run("-h");
        assertEquals(0, R.Code);
        assertTrue(R.Output, R.Output.startsWith("TelteRa v6.1.0"));
        assertTrue(R.Output, R.Output.contains("-b,--blocks <blocks>"));
        assertTrue(R.Output, R.Output.contains("Copyright"));
        R = Run("-version");
        assertEquals(0, R.Code);
        assertTrue(R.Output, R.Output.startsWith("TelteRa v6.1.0") && R.Output.contains("Copyright"));
    }

    @Test
    public void cuaimaFileRoundTrip() throws Exception {

        fileRoundTrip(".cuaima", "-b", "4");
    }

    @Test
    public void aesFileRoundTrip() throws Exception {

        fileRoundTrip(".aes", "-aes");
    }

    @Test
    public void aesFileWrongPasswordKeepsTheFiles() throws Exception {

        Path Notes = Folder.getRoot().toPath().resolve("notes.txt");
        Files.write(Notes, "my notes".getBytes(StandardCharsets.UTF_8));
        assertCode(0, "-aes", "-q", "-e", "-p", "secret", "-f", "notes.txt");
        Result R = Run("-aes", "-d", "-p", "wrong", "-f", "notes.txt.aes");
        assertTrue(R.Output, R.Output.contains("Wrong password"));
        assertEquals("my notes", new String(Files.readAllBytes(Notes), StandardCharsets.UTF_8));
        // Only notes.txt and notes.txt.aes remain, with the original text intact, so the failed
        // decrypt left no output and no temporary file.
        assertEquals(2, Folder.getRoot().list().length);
    }

    @Test
    public void textRoundTrip() throws Exception {

        String[][] Algorithms = {{"-b", "4"}, {"-aes"}};
        for (String[] Algorithm : Algorithms) {
            List<String> Args = new ArrayList<>(Arrays.asList(Algorithm));
            Args.addAll(Arrays.asList("-q", "-e", "-p", "secret", "-t", "hello world"));
            Result R = Run(Args.toArray(new String[0]));
            assertEquals(R.Output, 0, R.Code);
            String Encrypted = R.Output.trim();
            // The encrypted text must be one non-empty line that cannot be read as an option.
            assertFalse(Encrypted.isEmpty() || Encrypted.contains("\n") || Encrypted.startsWith("-"));
            assertFalse(Encrypted.contains("hello"));
            // -q sits before -e, so -e is at index Algorithm.length + 1.
            Args.set(Algorithm.length + 1, "-d");
            Args.set(Args.size() - 1, Encrypted);
            R = Run(Args.toArray(new String[0]));
            assertEquals(R.Output, 0, R.Code);
            // The run prints the text followed by one newline.
            assertEquals("hello world\n", R.Output);
        }
    }

    @Test
    public void cuaimaTextDependsOnTheBlocks() throws Exception {

        String Encrypted = Run("-q", "-b", "4", "-e", "-p", "secret", "-t", "hello world").Output.trim();
        Result R = Run("-q", "-b", "5", "-d", "-p", "secret", "-t", Encrypted);
        // The block count goes into every CuaimaCrypt key, so 5 blocks cannot restore text made
        // with 4; only the missing text is checked, not the exit code.
        assertFalse(R.Output, R.Output.contains("hello world"));
    }

    @Test
    public void obfuscationRoundTrip() throws Exception {

        Result R = Run("-q", "-obfc", "-e", "-t", "hello");
        assertEquals(0, R.Code);
        String Obfuscated = R.Output.trim();
        assertFalse(Obfuscated.contains("hello") || Obfuscated.startsWith("-"));
        R = Run("-obfc", "-d", "-t", Obfuscated);
        assertEquals(0, R.Code);
        // Decrypting prints the warning and the text on a line of its own.
        assertTrue(R.Output, R.Output.contains("NOT AN ENCRYPTION") && R.Output.contains("\nhello\n"));
    }

    @Test
    public void usageErrors() throws Exception {

        // Expected code 1 cases: two algorithms, two directions, no direction, no password, both
        // file and text, no input, blocks with -aes, a password with -obfc, -t with no value, an
        // unknown option, and one block.
        assertCode(1, "-cuaima", "-aes", "-e", "-p", "x", "-t", "hi");
        assertCode(1, "-e", "-d", "-p", "x", "-t", "hi");
        assertCode(1, "-p", "x", "-t", "hi");
        assertCode(1, "-e", "-t", "hi");
        assertCode(1, "-e", "-p", "x", "-f", "a", "-t", "hi");
        assertCode(1, "-e", "-p", "x");
        assertCode(1, "-aes", "-b", "4", "-e", "-p", "x", "-t", "hi");
        assertCode(1, "-obfc", "-e", "-p", "x", "-t", "hi");
        assertCode(1, "-obfc", "-t");
        assertCode(1, "-z");
        assertCode(1, "-b", "1", "-e", "-p", "x", "-t", "hi");
        // A block count that isn't a number and a missing input file are expected to give 2.
        assertCode(2, "-b", "x", "-e", "-p", "x", "-t", "hi");
        assertCode(2, "-e", "-p", "x", "-f", "missing.txt");
        // Code 3 is expected for an empty password, which DeriveKey rejects.
        assertCode(3, "-e", "-p", "", "-t", "hi");
    }

    @Test
    public void textThatCantBeDencrypted() throws Exception {

        String Encrypted = Run("-q", "-aes", "-e", "-p", "secret", "-t", "hello").Output.trim();
        assertCode(3, "-q", "-aes", "-d", "-p", "wrong", "-t", Encrypted);
        // Code 3 is also expected for a wrong AES password and for text that isn't Base64.
        assertCode(3, "-q", "-d", "-p", "secret", "-t", "%%%");
    }

    @Test
    public void checkJavaVersion() {

        String Running = System.getProperty("java.version");
        try {
            // Traced through ParseVersion: 1.6.0_45 gives 6,0,45 against 7,0,40, so 6 < 7 is
            // false. 1.7.0_25 gives 7,0,25, and 25 < 40 is false. 21 against 17.0.21 is true since
            // 21 > 17. 21 against 21.0.1 pads the missing parts to 0, and 0 < 1 is false.
            assertTrue(EnvironmentUtils.CheckJavaVersion("1.7.0_40"));
            System.setProperty("java.version", "1.6.0_45");
            assertFalse(EnvironmentUtils.CheckJavaVersion("1.7.0_40"));
            System.setProperty("java.version", "1.7.0_25");
            assertFalse(EnvironmentUtils.CheckJavaVersion("1.7.0_40"));
            System.setProperty("java.version", "21");
            assertTrue(EnvironmentUtils.CheckJavaVersion("17.0.21"));
            assertFalse(EnvironmentUtils.CheckJavaVersion("21.0.1"));
        } finally {
            // Restoring the property keeps the other tests in this JVM on the real value.
            System.setProperty("java.version", Running);
        }
    }

    @Test
    public void deobfuscateBadText() throws Exception {

        String[] Bad = {"hello", "%%%", ValhalaObfuscator.Obfuscate("hello").replace("=", "")};
        for (String Texto : Bad) {
            try {
                ValhalaObfuscator.Deobfuscate(Texto);
                fail(Texto);
            } catch (UtilsException ex) {
                // Expected
            }
        }
    }

    /**
     * The timeout fails the test instead of hanging if the child keeps waiting for input.
     */
    @Test(timeout = 60000)
    public void consoleModeEncryptsAndPastes() throws Exception {

        // The input is two lines, a blank line, then two control characters each on its own line.
        // The test expects the encrypted block, then the original lines after the END marker, then
        // a clipboard message.
        Result R = Pipe("line one\nline two\n\n\u0016\n\u001B\n", "-t", "-p", "secret");
        assertEquals(R.Output, 0, R.Code);
        // The search starts after the prompt, so only a marker printed after it counts.
        int Begin = R.Output.indexOf(BEGIN + "\n", R.Output.indexOf("ALONE on one line\n\n"));
        int End = R.Output.indexOf(END, Begin);
        assertTrue(R.Output, Begin > 0 && End > Begin);
        assertTrue(R.Output, R.Output.indexOf("line one\nline two\n", End) > End);
        assertTrue(R.Output, R.Output.contains("ClipBoard Wiped"));
        // With only the blocks given the password is read first, and the end of the input ends
        // the mode
        R = Pipe("secret\nhello\n\n", "-t", "-q", "-b", "4");
        assertEquals(R.Output, 0, R.Code);
        String Encrypted = R.Output.substring(R.Output.indexOf(BEGIN) + BEGIN.length(), R.Output.indexOf(END)).trim();
        // The decrypted text keeps the entered line and the blank line, and printing adds one more
        // newline.
        assertEquals("hello\n\n\n", Run("-q", "-b", "4", "-d", "-p", "secret", "-t", Encrypted).Output);
    }

    @Test
    public void consoleModeBadBlock() throws Exception {

        // The text between the markers is valid Base64 but was not made with this password, and
        // the test expects exit code 3.
        Result R = Pipe(BEGIN + "\nAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\n" + END + "\n\u001B\n", "-t", "-aes", "-p", "secret");
        assertEquals(R.Output, 3, R.Code);
    }
}//TelteRaTest class
