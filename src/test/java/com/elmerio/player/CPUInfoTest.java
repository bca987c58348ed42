package com.elmerio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** CPUInfo on the cpuinfo of a dual-core ARMv7 whose kernel lists the features once per core. */
public class CPUInfoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTheProcessorAndItsFeaturesOnce() throws Exception {
		// One core's block, written twice below, so every per-core key (Features among them)
		// appears two times.
		String core = "BogoMIPS\t: 38.40\n"
				+ "Features\t: swp half thumb fastmult vfp edsp neon vfpv3 tls vfpv4 idiva idivt\n"
				+ "CPU implementer\t: 0x41\nCPU architecture: 7\nCPU part\t: 0xc07\n\n";
		File cpuinfo = tmp.newFile("cpuinfo");
		// Two lowercase processor lines, one per core, give the expected count of 2; the capital
		// Processor line names the model.
		Files.write(cpuinfo.toPath(), ("Processor\t: ARMv7 Processor rev 3 (v7l)\n"
				+ "processor\t: 0\n" + core + "processor\t: 1\n" + core
				+ "Hardware\t: Qualcomm MSM 8226 (Flattened Device Tree)\n").getBytes(StandardCharsets.US_ASCII));

		CPUInfo cpu = new CPUInfo(cpuinfo);
		assertEquals(2, cpu.getProcessorNumber());
		assertTrue(cpu.isARMv7());
		assertEquals("38.40", cpu.getBogoMIPS());
		assertEquals("Qualcomm MSM 8226 (Flattened Device Tree)", cpu.getHardware());
		// each core's line sets the same flags, not twice their value
		assertTrue(cpu.isSupportNEON());
		assertTrue(cpu.isSupportVFPV3());
	}
}
