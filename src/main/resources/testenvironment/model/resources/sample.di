10%variables
5%constraints
1%objective
sample%name
